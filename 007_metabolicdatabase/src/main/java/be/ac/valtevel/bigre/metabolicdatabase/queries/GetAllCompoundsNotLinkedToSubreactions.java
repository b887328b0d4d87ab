/*
 * Lists every compound that has no link to any subreaction. All subreaction unids go into one set.
 * Then each compound is checked with one query for a ReactionVersusCompound row joining it to a
 * reaction whose unid is in that set. Compounds with no such row get their KEGG id written to the
 * output file and their name printed to standard output. Everything runs inside a single
 * transaction on the current Hibernate session.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.hibernate.FetchMode;
import org.hibernate.criterion.Expression;

//This is just a temporary class. It helps to find out to what extents compounds from reactions are in Paths2Networks as well.
// the more compounds are not present, the more we are walking in "disconnected reactions"
public class GetAllCompoundsNotLinkedToSubreactions {

	public static void main(String[] args) {
		HashSet <Compound> compounds = new HashSet<Compound>();
		// Raw set of subreaction unids; it is passed whole as the IN list of each per-compound
		// query.
		HashSet subReactionIdentifiers = new HashSet(); 		
		Date today = new Date();
		String fileName = "compoundsAbsentInRPAIRS.txt";



		// The transaction opens before the try; the commit and the session factory close come
		// after it.
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();

		try {
			// FileWriter creates or overwrites this file, resolved against the working directory.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			out.println(new StringBuilder("# ").append(today).append(" - List of compounds absent in RPAIR graph").toString());
			//put all subreactions in a set
			List <Subreaction> subreactionResults = (List <Subreaction>)InitSessionFactory.getInstance().getCurrentSession().createCriteria(Subreaction.class).list();
			for (Subreaction subreactionObj: subreactionResults){
				subReactionIdentifiers.add(subreactionObj.getUnid());			
			}

			compounds.addAll((List <Compound>)InitSessionFactory.getInstance().getCurrentSession().createCriteria(Compound.class).list());

			for(Compound compound : compounds){
				// For example, if a compound occurs only in reactions whose unids are not
				// subreaction unids, the list comes back empty and the compound is reported.
				List results = InitSessionFactory.getInstance().getCurrentSession().createCriteria(ReactionVersusCompound.class)
				.setFetchMode("transformation", FetchMode.EAGER)
				.add(Expression.eq("compound.unid", compound.getUnid()))
				.add(Expression.in("reaction.unid", subReactionIdentifiers)).list();
				if(results.isEmpty()){
					out.println(compound.getKeggId());
					System.out.println(compound.getName());
					// Flushing after each line keeps earlier lines on disk if a later query fails.
					out.flush();	
				} 
			}
			out.close();	
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// This is still reached after an IOException, because that exception is caught and only
		// printed.
		InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		InitSessionFactory.close();
	}
}
