/*
 * Collects Reaction objects from one of three sources: biochemicalReaction individuals in a BioPAX
 * OWL file, a set handed in by the caller, or random reactions built on two arbitrary compounds.
 * It can then print them or persist them through Hibernate. The file constructor loads the model,
 * switches verbose on and converts every reaction, giving each a numbered placeholder biocyc id.
 * commitReactions saves each reaction through its own ReactionCommitter in one transaction on the
 * current session, committed once after the loop. main builds two reactions by hand, puts only the
 * second into the set, then prints and commits it.
 */
package be.ac.valtevel.bigre.metabolicdatabase.test;

import be.ac.valtevel.bigre.metabolicdatabase.biopax.biopaxAdapterFactory;
import be.ac.valtevel.bigre.metabolicdatabase.commit.ReactionCommitter;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;
import be.ac.valtevel.scmbb.snow.data.core.ProtegeLoggerIssueWorkaround;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;

import edu.stanford.smi.protegex.owl.ProtegeOWL;
import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.hibernate.HibernateException;

public class TestReactionPersisting 
{
	private Set<Reaction> _reactions;
	private JenaOWLModel _model;
	
	/*
	 * Verbose logging output.
	 */
	public boolean verbose = false;
	
	
	/**
	 * Keeps the caller's set object itself. _model stays null and verbose stays false, so printing
	 * and committing skip their verbose messages.
	 */
	public TestReactionPersisting(Set<Reaction> reactions)
	{
		_reactions = reactions;
	}
	/**
	 * Exits the JVM with status -1 if the file is missing, unreadable or fails to parse.
	 */
	public TestReactionPersisting(String biopaxFileName)
	{
		_reactions = new HashSet<Reaction>();
		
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
			// On failure the stack trace is printed and the JVM ends with status -1.
			_model = ProtegeOWL.createJenaOWLModelFromURI(biopaxFile.toURI().toString());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			System.exit(-1);
		}
		
		// verbose is switched on before the scan, so its per-reaction messages print. The object
		// count, names and synonyms print regardless of this flag.
		this.verbose = true;
		this.getBiochemicalReactionsFromModel();
	}
	
	/**
	 * Collects all biochemicalReactions specified in the supplied model.
	 */
	private void getBiochemicalReactionsFromModel()
	{
		biochemicalReaction biopaxReaction = null;
		Reaction reaction = null;
		
		int counter = 0;
		
		if (this.verbose)
		{
			System.out.println("Iterating over owl individuals...");
		}
		System.out.println("number of objects in model: " + _model.getInstances().size());
		
		Iterator iter = _model.getInstances().iterator();
		// There is no cap: every biochemicalReaction individual is converted.
		while (iter.hasNext())
		{
			Object element = iter.next();
			if (element instanceof DefaultOWLIndividual)
			{
				DefaultOWLIndividual individual = (DefaultOWLIndividual) element;
				
				if (individual.canAs(biochemicalReaction.class))
				{
					if (this.verbose)
					{
						System.out.println("Owl individual is a biochemical reaction.");
					}
					
					biopaxReaction = (biochemicalReaction) individual.as(biochemicalReaction.class);
					
					System.out.println(biopaxReaction.getNAME());
					System.out.println(biopaxReaction.getSYNONYMS());
					
					// The placeholder id set next comes from counter: the first reaction gets
					// exampleReaction_0, the second exampleReaction_1, in getInstances order.
					reaction = (Reaction) biopaxAdapterFactory.getMetabolicDBObject(biopaxReaction);
					// assign a placeholder biocyc id.
					reaction.setBiocycUniqueId("exampleReaction_" + counter);
					
					_reactions.add(reaction);
					
					counter++;
				}
			}
		}
	}
	
	/**
	 * Prints all reactions in the set.
	 */
	public void printReactions()
	{
		if (this.verbose)
		{
			System.out.println("Printing reactions...");
		}
		
		// With an empty set nothing but the optional header is printed.
		if (!_reactions.isEmpty())
		{
			for (Reaction reaction : _reactions)
			{
				System.out.println(reaction.toString());
				System.out.println("Hashcode: " + reaction.hashCode());
				System.out.println();
			}
		}
	}
	
	/**
	 * Generates and returns an arbitrary Reaction object for testing purposes.
	 * @return
	 * 		A Reaction object.
	 */
	public static Reaction getArbitraryReaction()
	{
		Reaction reaction = new Reaction();
		
		Set<ReactionVersusCompound> compoundsOfReaction = new HashSet<ReactionVersusCompound>();
		
		String name = "", biocycId = "";
		
		// seed with the current nanosecond time.
		Random randomGenerator = new Random();
		// Seeded from nanoTime. The id becomes "biocyc_id_" followed by a double in [0, 1).
		randomGenerator.setSeed(System.nanoTime());
		
		name = "randomly generated reaction";
		biocycId = "biocyc_id_" + randomGenerator.nextDouble();
		
		// create educt and product compounds.
		Compound educt = TestCompoundPersisting.getArbitraryCompound();
		// Two separate calls give the reaction its own educt and product compounds.
		Compound product = TestCompoundPersisting.getArbitraryCompound();
		
		// Joins the two compounds' biocyc ids with " <-> ". For example, ids A and B give "A <->
		// B".
		String equation = educt.getBiocycUniqueId() + " <-> " + product.getBiocycUniqueId();
		
		// Each link points to both the reaction and a compound. Side "L" marks the educt and "R"
		// the product, matching the left and right sides of the equation string.
		ReactionVersusCompound reactionVsEduct = new ReactionVersusCompound();
		reactionVsEduct.setReaction(reaction);
		reactionVsEduct.setCompound(educt);
		reactionVsEduct.setSide("L");

		ReactionVersusCompound reactionVsProduct = new ReactionVersusCompound();
		reactionVsProduct.setReaction(reaction);
		reactionVsProduct.setCompound(product);
		reactionVsProduct.setSide("R");
		
		compoundsOfReaction.add(reactionVsEduct);
		compoundsOfReaction.add(reactionVsProduct);
		
		reaction.setName(name);
		reaction.setBiocycUniqueId(biocycId);
		// The link set is attached after both links already reference this reaction, so the
		// reaction and its links point at each other.
		reaction.setReactionVersusCompound(compoundsOfReaction);
		reaction.setEquation(equation);
		
		return reaction;
	}
	
	/**
	 * Fills the set of reactions with arbitrary reactions.
	 */
	public void fillReactions(int number)
	{
		// Only an empty set is filled, and each name gets an index suffix such as "_0" or "_1".
		if (_reactions.isEmpty())
		{
			for (int i = 0; i < number; i++)
			{
				Reaction reaction = TestReactionPersisting.getArbitraryReaction();
				reaction.setName(reaction.getName() + "_" + i);
				
				_reactions.add(reaction);
			}
		}
	}
	
	/**
	 * Commits all biochemicalReactions collected in this set to the database
	 * or reports failure.
	 */
	public void commitReactions()
	{
		// With an empty set no transaction is opened and only an error line is printed.
		if (!_reactions.isEmpty())
		{
			boolean success = false;
			
			try 
			{
				// The transaction is begun once, so every reaction is saved together by the single
				// commit after the loop.
				InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
				
				if (this.verbose)
				{
					System.out.println("Current session successfully obtained.");
				}
	
				for (Reaction reaction : _reactions)
				{
					// A new ReactionCommitter is created per reaction. logToFile is never called
					// here, unlike in the pathway-step commit.
					ReactionCommitter committer = new ReactionCommitter(reaction);
					
					// success only holds the latest result. A failure is printed and the loop
					// continues.
					success = committer.commit();
					
					if (success)
					{
						System.out.println("Successfully committed reaction " + reaction.getName());
					}
					else
					{
						System.out.println("Committing reaction failed!");
					}
				}
				
				InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
				InitSessionFactory.close();
				
			} 
			catch (HibernateException e) 
			{
				e.printStackTrace();
				// Both catch blocks roll back only an active transaction and then rethrow. The
				// finally block closes the factory on every path.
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
			// empty reaction set
			System.err.println(TestReactionPersisting.class.getName() + " No reactions in given reactions set!");
		}
	}
	
	/**
	 * Unit Testing Entry Point.
	 */
	public static void main(String args[])
	{
		// The two hand-built reactions share a kegg id but differ in name. Only reaction2 is
		// added, so a single reaction is printed and committed.
		Reaction reaction1 = new Reaction();
		reaction1.setKeggId("R00001");
		reaction1.setName("abc");
		
		Reaction reaction2 = new Reaction();
		reaction2.setKeggId("R00001");
		reaction2.setName("def");
		
		Set<Reaction> reactions = new HashSet<Reaction>();
		reactions.add(reaction2);
		
		// Uses the set-based constructor, so no model is loaded and verbose stays false.
		TestReactionPersisting reactionPersister = new TestReactionPersisting(reactions);
		reactionPersister.printReactions();
		reactionPersister.commitReactions();
	}
}
