/*
 * Looks up genes by example through the Hibernate BioentityDAO inside one transaction. For each
 * Gene match it prints the NCBI id, the polypeptide count, and the equation of the first reaction
 * of the first polypeptide. The navigation from gene to polypeptides to reactions happens before
 * the commit, while the session is still open. Failures are only printed, and the finally block
 * closes the session factory in every case.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Example;

public class TestEntitiesUpload {

    public static Log log = LogFactory.getLog(TestEntitiesUpload.class);
	

    public static void main(String[] args) {


        DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
        BioentityDAO geneDAO = factory.getBioentityDAO();
        
        Gene testGene = new Gene();
                
        testGene.setNcbiGeneId("945304");
        testGene.setOrganismSpecificDbId("b0968");
        // The Example built here is discarded; findByExample is given the Gene object itself.
        Example.create(testGene);


        try 
     	{
            InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
	        
            List<Bioentity> genesB = geneDAO.findByExample(testGene);
 
            for (Bioentity bioentity : genesB) {

            	// Results that are not genes are reported on stderr and skipped.
            	if (bioentity instanceof Gene) {
            		                
                    System.out.println(((Gene)bioentity).getNcbiGeneId());
             
                    System.out.println("Gene has " + ((Gene)bioentity).getPolypeptides().size() + " polypeptides.");
                    Set<Bioentity> polypeptides = ((Gene)bioentity).getPolypeptides();

                    // next() on an empty set throws NoSuchElementException. The RuntimeException
                    // handler catches it, which ends the loop and skips the commit.
                    Polypeptide polypeptide = (Polypeptide)polypeptides.iterator().next();
                    System.out.println("Polypeptide has " + polypeptide.getReactions().size() + " reactions.");
                    Set<Transformation> reactions = polypeptide.getReactions();
                    
                    Reaction reaction = (Reaction)reactions.iterator().next();
                                        
                    System.out.println("Polypeptide " + polypeptide.getName() + " catalyses reaction: " + reaction.getEquation() + ".");
            		
            	} else {
            		System.err.println("Bioentity is not of instance gene!");
            	} 
            
            }

            InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
            InitSessionFactory.close();
	     	    
	    }
	    catch (HibernateException e) {
	    	e.printStackTrace();
	    } 
	    catch (RuntimeException e) {
	    	e.printStackTrace();
	    } 
	    finally {
	    	InitSessionFactory.close();
	    }
    }
}
