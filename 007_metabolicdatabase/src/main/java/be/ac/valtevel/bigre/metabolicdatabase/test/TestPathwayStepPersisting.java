/*
 * Loads a BioPAX OWL file through the Protege OWL API and turns up to maxPathwaySteps of its
 * pathwayStep individuals into PathwayStep objects. It can then print them or persist them through
 * Hibernate. The constructor does all the loading, so the step set is already filled before
 * printPathwaySteps or commitPathwaySteps runs. All commits share one transaction on the current
 * session, and that transaction is committed once after every step has had its own
 * PathwayStepCommitter.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PathwayStepCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.bigre.metabolicdatabase.util.MetabolicDBObjectPrinter;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.HibernateException;

public class TestPathwayStepPersisting
{
	/**
	 * Holds the converted steps. Because this is a HashSet, steps that PathwayStep's equals treats
	 * as equal are stored once, so the set can end up smaller than the number of matching
	 * individuals.
	 */
	private Set<PathwayStep> _pathwaySteps;
	private JenaOWLModel _model;
	
	/**
	 * Caps how many pathwayStep individuals are converted. It counts converted individuals, not
	 * distinct set entries.
	 */
	private int maxPathwaySteps = 100;
	
	/**
	 * When true, logToFile is called on each committer before its commit. main turns this on.
	 */
	public boolean logCommittingToFile = false;
	
	/**
	 * Exits the JVM with status -1 if the file is missing, unreadable or fails to parse, so the
	 * constructor only returns after the model was built and scanned.
	 */
	public TestPathwayStepPersisting(String biopaxFileName)
	{
		_pathwaySteps = new HashSet<PathwayStep>();
		
		File biopaxFile = new File(biopaxFileName);
		if (!biopaxFile.exists())
		{
			System.err.println(TestCompoundPersisting.class.getName() + " biopax file doesn't exist!");
			System.exit(-1);
		}
		else if (!biopaxFile.canRead())
		{
			System.err.println(TestCompoundPersisting.class.getName() + " biopax file cannot be read!");
			System.exit(-1);
		}
		
		// a stopgap measure to avoid irrelevant warnings from the Java Logger
		// that the protege Java API uses.
		ProtegeLoggerIssueWorkaround.workaround();

		// transform in Java-readable OWL model.
		try 
		{
			// On failure the stack trace is printed and the JVM exits with status -1.
			_model = ProtegeOWL.createJenaOWLModelFromURI(biopaxFile.toURI().toString());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		// Runs last because the scan reads _model, which is only set by the step above.
		this.getPathwayStepsFromModel();
	}

	/**
	 * Collects all pathwaySteps specified in the supplied model.
	 */
	private void getPathwayStepsFromModel()
	{
		pathwayStep biopaxStep = null;
		PathwayStep step = null;
		
		int counter = 0;
		
		System.out.println("Iterating over owl individuals...");
		System.out.println("number of objects in model: " + _model.getInstances().size());
		
		// getInstances is called a second time here for iteration, after the first call was used
		// only for the printed count.
		Iterator iter = _model.getInstances().iterator();
		// Stops when the iterator runs out or counter reaches 100, whichever comes first. For
		// example, a model with 250 pathwaySteps yields 100 conversions, taken in whatever order
		// getInstances returns them.
		while (iter.hasNext() && counter < maxPathwaySteps)
		{
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual)
			{
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				
				// canAs tests whether the individual can be viewed as the pathwayStep interface,
				// and as then returns that view.
				if (individual.canAs(pathwayStep.class))
				{
					System.out.println("Owl individual is a pathwayStep.");
					
					biopaxStep = (pathwayStep) individual.as(pathwayStep.class);
					
					// The adapter factory returns a general object that is cast here. Any other
					// returned type throws ClassCastException out of the constructor.
					step = (PathwayStep) biopaxAdapterFactory.getMetabolicDBObject(biopaxStep);
					_pathwaySteps.add(step);
					
					counter++;
				}
			}
		}
	}
	
	/**
	 * Commits a set of pathwaySteps to the database.
	 */
	public void commitPathwaySteps()
	{
		boolean success = false;

		// With an empty set no transaction is opened and only an error line is printed.
		if (!_pathwaySteps.isEmpty())
		{
			try 
			{
				// The transaction is begun once before the loop, so every committer works inside
				// it and all steps are saved together at the commit after the loop.
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
				System.out.println("Current session successfully obtained.");

				for (PathwayStep step : _pathwaySteps)
				{
					System.out.println("Committing pathwayStep " + step.getName());

					Committer committer = new PathwayStepCommitter(step);
					
					if (this.logCommittingToFile)
					{
						committer.logToFile();
					}

					// success only reflects the latest step. A false result prints a message, the
					// loop goes on, and the transaction is still committed.
					success = committer.commit();

					if (success)
					{
						System.out.println("Successfully committed pathwayStep " + step.getName());
					}
					else
					{
						System.out.println("Committing pathwayStep failed!");
					}
				}
				
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
				InitSessionFactory.close();
			} 
			catch (HibernateException e) 
			{
				e.printStackTrace();
				// Rolls back only while the transaction is still active, then rethrows so the
				// caller sees the failure. The finally block closes the factory afterwards.
				if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
					InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
				throw e;
			} 
			catch (RuntimeException e) 
			{
				e.printStackTrace();
				if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
					InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
				throw e;
			}
			finally 
			{
				InitSessionFactory.close();
			}
		}
		else
		{
			// empty pathwayStep set!
			System.err.println(TestPolypeptidePersisting.class.getName() + " No pathwaySteps found in given pathwayStep set!");
		}
	}
	
	/**
	 * Prints all pathway steps in this set.
	 */
	public void printPathwaySteps()
	{
		System.out.println("printing pathwaySteps...");

		// With an empty set only the header line is printed.
		if (!_pathwaySteps.isEmpty())
		{
			for (PathwayStep step : _pathwaySteps)
			{
				MetabolicDBObjectPrinter.printPathwayStep(step);
			}
		}
	}
	
	/**
	 * Unit Test Entry Point.
	 */
	public static void main(String args[])
	{
		// The relative path is resolved against the working directory.
		String owlFile = "Data/ARGSYN-PWY-EcoCyc-biopax.owl";
		TestPathwayStepPersisting stepPersister = new TestPathwayStepPersisting(owlFile);
		
		// Set after construction, because only commitPathwaySteps reads it.
		stepPersister.logCommittingToFile = true;
		
		stepPersister.printPathwaySteps();
		stepPersister.commitPathwaySteps();
	}
}
