/*
 * Loads a BioPAX OWL file into a Protege/Jena model, converts a pathway individual into a Pathway
 * through biopaxAdapterFactory, then prints it and commits it with PathwayCommitter inside one
 * transaction. The constructor does the loading and conversion. printPathway and commitPathway do
 * nothing but report when no pathway was converted. main runs print and then commit, with file
 * logging switched on.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Database;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Organism;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathway;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.hibernate.HibernateException;

public class TestPathwayPersisting {
	
	private Pathway _pathway;
	private JenaOWLModel _model;
	
	/**
	 * When true, the committer is switched to file logging before commit runs.
	 */
	public boolean logCommittingToFile = false;
	
	public TestPathwayPersisting(String biopaxFileName){

		
		File biopaxFile = new File(biopaxFileName);
		// A missing or unreadable file exits the JVM. A model load failure is only printed and
		// leaves _pathway null.
		if( !biopaxFile.exists() ) {
			System.err.println( TestCompoundPersisting.class.getName() + " biopax file doesn't exist!" );
			System.exit( -1 );
		}
		else if( !biopaxFile.canRead() ) {
			System.err.println( TestCompoundPersisting.class.getName() + " biopax file cannot be read!" );
			System.exit( -1 );
		}
		ProtegeLoggerIssueWorkaround.workaround();

		try {
			this._model = (JenaOWLModel) ProtegeOWL.createJenaOWLModelFromURI(biopaxFile.toURI().toString());			
		} 
		catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (_model != null) {
			getPathwayFromModel();
		}

	}

	
	private void getPathwayFromModel() {
		Pathway pathway = null;
		
				
		System.out.println("Iterating over owl individuals...");
		System.out.println("number of objects in model: " + _model.getInstances().size());
		Iterator iter = _model.getInstances().iterator();
		
		// Every pathway individual is converted, and each result overwrites _pathway, a null one
		// included. With several pathways in the file, only the last in iteration order survives.
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual) {
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				if (individual.canAs(pathway.class)) {
					System.out.println("Owl individual is a pathway.");
					pathway Pathway = (pathway) individual.as(pathway.class);
					
					// Prints the raw BioPAX name and synonyms before conversion, for comparison
					// with the converted object.
					System.out.println(Pathway.getNAME());
					System.out.println(Pathway.getSYNONYMS());
					
					pathway = (Pathway) biopaxAdapterFactory.getMetabolicDBObject(Pathway);
					_pathway = pathway;					
				}
			}
		}		
		
		if (_pathway != null) {
			// The organism and database links are replaced by empty sets. As a result,
			// printPathway's two loops print nothing, and the committer receives a pathway with no
			// such links.
			_pathway.setOrganisms(new HashSet<Organism>());
			_pathway.setDatabases(new HashSet<Database>());
		}
	}
	
	
	public void printPathway(){
		
		System.out.println("Printing pathway...");
		if (_pathway != null){
			
			System.out.println(_pathway.toString());
			System.out.println("Hashcode: " + _pathway.hashCode());
			
			System.out.println();
			
			System.out.println("Printing databases that list pathway...");
			for (Database db : _pathway.getDatabases()){
				System.out.println(db.toString());
			}

			System.out.println("Printing organism that has pathway...");
			for (Organism org : _pathway.getOrganisms()){
				System.out.println(org.toString());
			}
			// Prints the detailed view after the summary lines above.
			MetabolicDBObjectPrinter.printPathway(_pathway);
		}
	
	}
	
	
	public void commitPathway(){
		if (_pathway != null){
		    boolean success = false;
			try {

				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
				System.out.println("Current session successfully obtained.");

				System.out.println("Persisting pathway " + _pathway.getName());
				Committer comitter = new PathwayCommitter(_pathway);
				if (logCommittingToFile){
					comitter.logToFile();
				}
				// A failed commit is only reported, and the transaction is still committed.
				success = comitter.commit();
				if (success){
					System.out.println("Successfully committed pathway " + _pathway.getName());
				}
				else{
					System.out.println("Persisting of pathway " + _pathway.getName() + " failed!");
				}

				// The session factory is closed only by the finally block, after commit or
				// rollback.
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();			    

			}
			catch (HibernateException e) {
				e.printStackTrace();
				// Rolls back only while the transaction is still active, then rethrows so the
				// caller sees the failure.
				if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
					InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
				throw e;
			} 
			catch (RuntimeException e) {
				e.printStackTrace();
				if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
					InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
				throw e;
			} 
			finally {
				InitSessionFactory.close();
			}
		}
		else {
			System.err.println(TestPathwayPersisting.class.getName() + " No pathway imported!");
		}
	}
	

    public static void main(String[] args) {

    	String owlFile = "Data/ARGSYN-PWY-EcoCyc-biopax.owl";
    	TestPathwayPersisting pathwayPersister = new TestPathwayPersisting(owlFile);
    	pathwayPersister.logCommittingToFile = true;
    	pathwayPersister.printPathway();
    	pathwayPersister.commitPathway();
    }


}
