/*
 * Builds a set of Polypeptide objects from one of three sources: protein individuals in a BioPAX
 * OWL file, a set handed in by the caller, or randomly generated entries. It can then print them
 * or persist them through Hibernate. The file constructor loads the model and converts every
 * protein at once, giving each one a numbered placeholder uniprot id. commitPolypeptides saves
 * each polypeptide through its own PolypeptideCommitter inside one transaction on the current
 * session, committed once after the loop. main only loads and prints; nothing is committed.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.Committer;
import be.ac.valtevel.bigre.metabolicdatabase.commit.PolypeptideCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.hibernate.HibernateException;

public class TestPolypeptidePersisting 
{
	private Set<Polypeptide> _polypeptides;
	private JenaOWLModel _model;
	
	/**
	 * Keeps the caller's set object itself, so fillPolypeptideSet and commitPolypeptides act on
	 * that set. _model stays null on this path.
	 */
	public TestPolypeptidePersisting(Set<Polypeptide> polypeptides)
	{
		_polypeptides = polypeptides;
	}
	
	/**
	 * Exits the JVM with status -1 if the file is missing, unreadable or fails to parse. Otherwise
	 * it ends by converting every protein in the model.
	 */
	public TestPolypeptidePersisting(String biopaxFileName)
	{
		_polypeptides = new HashSet<Polypeptide>();
		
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
		
		this.getProteinsFromModel();
	}

	/**
	 * Collects all proteins specified in the supplied model.
	 */
	private void getProteinsFromModel()
	{
		protein Protein = null;
		Polypeptide polypeptide = null;
		
		int counter = 0;
		
		System.out.println("Iterating over owl individuals...");
		System.out.println("number of objects in model: " + _model.getInstances().size());
		
		Iterator iter = _model.getInstances().iterator();
		// Unlike the pathway-step scan, there is no cap here: every protein individual is
		// converted.
		while (iter.hasNext())
		{
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual)
			{
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				
				if (individual.canAs(protein.class))
				{
					System.out.println("Owl individual is a protein.");
					
					Protein = (protein) individual.as(protein.class);
					
					System.out.println(Protein.getNAME());
					System.out.println(Protein.getSYNONYMS());
					
					// The id set on the next line is built from counter, so the first protein
					// found gets exampleProtein_0 and the next exampleProtein_1, in getInstances
					// order.
					polypeptide = (Polypeptide) biopaxAdapterFactory.getMetabolicDBObject(Protein);
					// assign a placeholder uniprot id.
					polypeptide.setUniprotId("exampleProtein_" + counter);
					
					_polypeptides.add(polypeptide);
					
					counter++;
				}
			}
		}
	}
	
	/**
	 * Generates and returns an arbitrary Polypeptide object for testing purposes.
	 * @return
	 * 		a Polypeptide object.
	 */
	public static Polypeptide getArbitraryPolypeptide()
	{
		Polypeptide polypeptide = new Polypeptide();
		String name = "", uniprotId = "", sequence = "";
		
		// Count per residue letter. Five letters times 3 gives a 15-letter sequence.
		int length = 3;
		
		name = "randomly generated polypeptide";
		
		// seed with the current nanosecond time.
		Random randomGenerator = new Random();
		// The id is "uniprot_id_" followed by a double in [0, 1), such as uniprot_id_0.42..., so
		// separate calls very likely get different ids.
		randomGenerator.setSeed(System.nanoTime());
		uniprotId = "uniprot_id_" + randomGenerator.nextDouble();
		
		// polypeptide sequence.
		ArrayList<String> sequenceArray = new ArrayList<String>();
		for (int i = 0; i < length; i++)
		{
			sequenceArray.add("H");
		}
		for (int i = 0; i < length; i++)
		{
			sequenceArray.add("G");
		}
		for (int i = 0; i < length; i++)
		{
			sequenceArray.add("I");
		}
		for (int i = 0; i < length; i++)
		{
			sequenceArray.add("A");
		}
		for (int i = 0; i < length; i++)
		{
			sequenceArray.add("D");
		}
		// shuffle uses its own random source, not randomGenerator. Only the order changes: the
		// result always holds three each of H, G, I, A and D.
		Collections.shuffle(sequenceArray);
		// Concatenates the shuffled letters into one 15-character string.
		for (String seqBit : sequenceArray)
		{
			sequence = sequence + seqBit;
		}
		
		polypeptide.setName(name);
		polypeptide.setUniprotId(uniprotId);
		polypeptide.setSequence(sequence);
		
		return polypeptide;
	}
	
	/**
	 * Fills the set of polypeptides with arbitrary polypeptides.
	 */
	public void fillPolypeptideSet(int number)
	{
		// Only an empty set is filled; a set that already has entries is left as is. A number of 0
		// or less adds nothing.
		if (_polypeptides.isEmpty())
		{
			for (int i = 0; i < number; i++)
			{
				Polypeptide polypeptide = TestPolypeptidePersisting.getArbitraryPolypeptide();
				// The index suffix separates the names. For example, number 2 yields "randomly
				// generated polypeptide_0" and "randomly generated polypeptide_1".
				polypeptide.setName(polypeptide.getName() + "_" + i);
				
				_polypeptides.add(polypeptide);
			}
		}
	}
	
	/**
	 * Prints all polypeptides in the set.
	 */
	public void printPolypeptides()
	{
		System.out.println("printing polypeptides...");
		
		if (!_polypeptides.isEmpty())
		{
			for (Polypeptide polypeptide : _polypeptides)
			{
				System.out.println(polypeptide.toString());
				System.out.println("Hashcode: " + polypeptide.hashCode());
				System.out.println();
			}
		}
	}
	
	/**
	 * Commits a set of polypeptides to the database.
	 */
	public void commitPolypeptides()
	{
		// There is no empty-set check here. With an empty set, an empty transaction is begun and
		// committed.
		boolean success = false;

		try 
		{
			// The transaction is begun once before the loop, so all polypeptides are saved
			// together by the single commit after it.
			InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
			System.out.println("Current session successfully obtained.");

			for (Polypeptide polypeptide : _polypeptides)
			{
				System.out.println("Committing polypeptide " + polypeptide.getName());

				Committer committer = new PolypeptideCommitter(polypeptide);
				// A false result only prints a message, and the loop continues with the next
				// polypeptide.
				success = committer.commit();

				if (success)
				{
					System.out.println("Successfully committed polypeptide " + polypeptide.getName());
				}
				else
				{
					System.out.println("Committing polypeptide failed!");
				}
			}
			
			InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
			// Database errors roll back and are rethrown; other exceptions are printed and swallowed.
			// The finally block closes the factory on every path.
			InitSessionFactory.close();
		} 
		catch (HibernateException e) 
		{
			e.printStackTrace();
			// Rollback happens only if the transaction is still active, and the exception is then
			// rethrown to the caller.
			if (InitSessionFactory.getInstance().getCurrentSession().getTransaction().isActive())
			{
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().rollback();
			}
			throw e;
		} 
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			InitSessionFactory.close();
		}
	}
	
	/**
	 * Unit Test Entry Point.
	 */
	public static void main(String args[])
	{
		// The relative path is resolved against the working directory.
		String owlFile = "Data/testProteins.owl";
		TestPolypeptidePersisting persister = new TestPolypeptidePersisting(owlFile);
		
		persister.printPolypeptides();
	}
}
