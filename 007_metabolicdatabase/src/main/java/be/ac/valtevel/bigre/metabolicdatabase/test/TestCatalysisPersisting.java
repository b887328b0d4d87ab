/*
 * Reads a BioPAX OWL file into a Protege/Jena model, turns catalysis individuals into Polypeptide
 * objects through biopaxAdapterFactory, and collects them in a list that can be printed or
 * committed. The constructor validates the file, builds the model and fills the list in one go. It
 * exits the JVM if the file is missing or unreadable, or if the model fails to load.
 * commitCatalyticPolypeptides runs one CatalysisCommitter per polypeptide inside a single
 * transaction, while main only loads and prints.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.CatalysisCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Transaction;

public class TestCatalysisPersisting {

	/**
	 * A list rather than a set, so a polypeptide already present is reported but still added a
	 * second time.
	 */
	private List<Polypeptide> _polypeptides;
	private JenaOWLModel _model;
	
	//these number represent the indices of the extracted catalysis and control (!), not the amount of catalyses found!
	private int minCatalyses = 0;
	/**
	 * Only successful conversions advance the counter, and those numbered minCatalyses through
	 * maxCatalyses-1 are kept. For example, min 10 and max 20 keep the 11th through 20th converted
	 * polypeptides.
	 */
	private int maxCatalyses = 100;
	/**
	 * When true, each committer is switched to file logging before it commits.
	 */
	public boolean logToFile = false;
	
	public TestCatalysisPersisting(String biopaxFileName){
		this._polypeptides = new ArrayList<Polypeptide>();
		
		File biopaxFile = new File(biopaxFileName);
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
			System.exit( -1 );
		} 
		
		getCatalysesFromModel();

	}

	
	private void getCatalysesFromModel() {
		Polypeptide polypeptide = null;
		int counter = 0;
				
		System.out.println("Iterating over owl individuals...");
		System.out.println("number of objects in model: " + _model.getInstances().size());
		Iterator iter = _model.getInstances().iterator();
		
		// The counter is tested before the next element is fetched, so iteration stops once
		// maxCatalyses conversions are counted and the rest of the model is never read.
		while (iter.hasNext() && counter < maxCatalyses) {
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual) {
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				if (individual.canAs(catalysis.class)) {
					System.out.println("Owl individual is a catalysis.");
					catalysis Catalysis = (catalysis) individual.as(catalysis.class);
					// The factory result is cast to Polypeptide. A null result is reported and
					// does not advance the counter, so failed conversions use up no index.
					polypeptide = (Polypeptide) biopaxAdapterFactory.getMetabolicDBObject(Catalysis);
					if (polypeptide != null) {
						if (counter >= minCatalyses){						
							// The duplicate test depends on Polypeptide's equals.
							if (_polypeptides.contains(polypeptide)) {
								System.err.println("This polypeptide (" + polypeptide.getName() + ") was already processed!");
							}
							_polypeptides.add(polypeptide);
						}		
						counter ++;
					}
					else {
						System.err.println("Did not obtain any polypeptides for catalysis " + Catalysis.getName() + "!");
					}
				}
			}
		}
	}
	
	
	public void commitCatalyticPolypeptides() {
		boolean success = false;
	    try {
	        InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
	    	System.out.println("Current session successfully obtained.");
	    	
	    	for (Polypeptide polypeptide : _polypeptides ){
	    		System.out.println("Committing catalytic polypeptide " + polypeptide.getName());
	    		Committer committer = new CatalysisCommitter(polypeptide);
	    		if (logToFile) {
	    			committer.logToFile();
	    		}
	    		// The success flag is overwritten for each polypeptide. A failed commit only
	    		// prints a message, so the loop continues and the outer transaction is still
	    		// committed.
	    		success = committer.commit();
	    		if (success){
	    			System.out.println("Successfully committed catalytic polypeptide " + polypeptide.getName());
	    		}
	    		else{
	    			System.out.println("Committing catalytic polypeptide failed!");
	    		}
	    	}

	        InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
            InitSessionFactory.close();
	        
	    }
	    catch (HibernateException e) {
	    	e.printStackTrace();
	    	// Rolls back the open transaction first, then rethrows, so the caller still receives
	    	// the original exception.
	    	rollbackTransaction();
	    	throw e;
	    } 
	    catch (RuntimeException e) {
	    	e.printStackTrace();
	    	rollbackTransaction();
	    	throw e;
	    } 
	    finally {
	    	InitSessionFactory.close();
	    }
	}

	
	/**
	 * Swallows its own RuntimeException so that a failing rollback cannot replace the exception
	 * the caller is about to rethrow.
	 */
	private void rollbackTransaction() {
		try {
			Transaction tx = InitSessionFactory.getInstance().getCurrentSession().getTransaction();
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
		}
		catch (RuntimeException re) {
			re.printStackTrace();
		}
	}

	public void printCatalyticPolypeptides(){
		
		System.out.println("printing " + _polypeptides.size() + " polypeptides...");
		
		if (!_polypeptides.isEmpty()){
			for (Polypeptide polypeptide : _polypeptides){
				MetabolicDBObjectPrinter.printCatalysis(polypeptide);
				System.out.println("====================");
			}			
				
		}
	}
	

    /**
     * Builds from a fixed file and prints. Nothing is committed here.
     */
    public static void main(String[] args) {

    	String owlFile = "Data/failedCatalysisObject2.owl";
    	TestCatalysisPersisting catPersister = new TestCatalysisPersisting(owlFile);
    	catPersister.printCatalyticPolypeptides();

    }
}
