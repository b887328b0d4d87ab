package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.PathwayDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Pathway;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @file PathwayCommitter.java
 * This class is responsible for the commit (persistence of an object together with
 * all associated objects) of pathways.
 */
public class PathwayCommitter
		extends BasicCommitter
{

	/* The actual pathway */
	private Pathway _pathway;
	/* The container for making the persistent pathway available to calling
	 * methods */
	private Pathway _persistentPathway;

	/**
	 * This is the constructor of the pathway committer.
	 *
	 * @param pathway It takes the association instance of the pathway.
	 */
	public PathwayCommitter(Pathway pathway)
	{
		assert pathway != null;
		_pathway = pathway;
	}

	/**
	 * This method is only used in the searching for persisting of a pathway. It
	 * returns a new pathway whose name is set equal to the name of the pathway
	 * to be committed.
	 *
	 * @return It returns the search pathway.
	 */
	private Pathway getSearchPathway()
	{
		Pathway searchPathway = new Pathway();
		// Only the name is copied, so the example search matches pathways by name alone.
		if (_pathway.hasName())
		{
			searchPathway.setName(_pathway.getName());
		}
		else
		{
			// The nameless example is still returned and used for the search.
			LOGGER.severe(new StringBuilder("Given pathway (")
							.append(_pathway.toString()).append(") has no name!")
							.toString());
		}
		return searchPathway;
	}

	/**
	 * This method returns a pathway step from a set of pathwaySteps by matching the name
	 * of a pathway step with a string (given as argument). If no match is found, an empty
	 * pathway step is returned.
	 *
	 * @param name The name of the pathway step to be returned.
	 * @param steps The set of pathway steps to be looked in.
	 * @return It returns the pathway step with matching name and in case no pathway step is
	 * found an empty pathway step is returned instead.
	 */
	private PathwayStep findPathwayStepGivenName(String name, Set<Transformation> steps)
	{
		// The first step whose name equals the given name wins. Every element is cast to
		// PathwayStep, so the set must hold only pathway steps.
		for (Transformation stepTr : steps)
		{
			if (stepTr.getName().equals(name))
			{
				return (PathwayStep) stepTr;
			}
		}
		// A fresh empty step signals "not found"; callers test isEmpty() rather than null.
		return new PathwayStep();
	}

	/**
	 * This method is called to commit a pathway. This means persist the pathway
	 * together with its associated pathway steps if it is non-empty and does not
	 * exist already within the database (an existing entry is reused). If the pathway
	 * has been persisted successfully, the pathway can be obtained by calling
	 * getPersistentMetabolicDBObject().
	 *
	 * @return It returns a boolean value depending on whether the storage within the
	 * database was successful (value = true) or not (value = false).
	 */
	@Override
	public boolean commit()
	{
		boolean success = false;
		LOGGER.info(new StringBuilder("Committing pathway ").append(_pathway.getName())
						.toString());

		// The step set is read before the reset below replaces it. The loops that follow still see
		// the original steps, while the pathway itself is first saved without them.
		Set<Transformation> pathwaySteps = _pathway.getPathwaySteps();
		Set<Transformation> persistentPathwaySteps = new HashSet<Transformation>();
		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		PathwayDAO pathwayDAO = factory.getPathwayDAO();
		// structures for storing the connectivity of pathway steps (are rather long ..
		// and ugly ..)
		HashMap<String, Set<String>> stepNameVsPreds = new HashMap<String, Set<String>>();
		HashMap<String, Set<String>> stepNameVsSucs = new HashMap<String, Set<String>>();
		Set<Transformation> successors = new HashSet<Transformation>();
		Set<String> successorNames = new HashSet<String>();
		Set<Transformation> predecessors = new HashSet<Transformation>();
		Set<String> predecessorNames = new HashSet<String>();

		// An empty pathway is neither looked up nor saved; the result is an empty pathway and
		// false.
		if (!_pathway.isEmpty())
		{
			// parameters (sets) that are not allowed to become persistent now have to be
			// reset
			_pathway.setOrganisms(new HashSet<>());
			_pathway.setDatabases(new HashSet<>());
			// Organisms, databases and steps are emptied so the first save and the name lookup use
			// the pathway's own fields only. On success they are linked to the stored instance
			// instead.
			_pathway.setPathwaySteps(new HashSet<Transformation>());

			// derive the connection among pathway steps (so far in transient state)
			for (Transformation stepT : pathwaySteps)
			{
				// Neighbours are recorded by name before any step is committed, because the step
				// committer replaces each step's predecessor and successor sets with empty ones.
				// Two steps with the same name share one map entry, and the later one wins.
				PathwayStep step = (PathwayStep) stepT;
				successors = step.getSuccessorSteps();
				successorNames = new HashSet<String>();
				for (Transformation sucT : successors)
				{
					successorNames.add(sucT.getName());
				}
				stepNameVsSucs.put(step.getName(), successorNames);

				predecessors = step.getPredeccessorSteps();
				predecessorNames = new HashSet<String>();
				for (Transformation predT : predecessors)
				{
					predecessorNames.add(predT.getName());
				}

				stepNameVsPreds.put(step.getName(), predecessorNames);
			}

			// call the committers for all associated pathway steps of the pathway
			for (Transformation step : pathwaySteps)
			{
				Committer committer = new PathwayStepCommitter((PathwayStep) step);
				if (hasDatabase())
				{
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism())
				{
					committer.setOrganism(getOrganism());
				}
				// This result is always overwritten by the pathway lookup below. Whether a step is
				// kept depends only on the emptiness check.
				success = committer.commit();
				if (!((PathwayStep) committer.getPersistentMetabolicDBObject()).isEmpty())
				{
					persistentPathwaySteps.add(
									(PathwayStep) committer.getPersistentMetabolicDBObject());
					LOGGER.info(new StringBuilder("Persisted pathway step ")
									.append(step.getName()).append(" successfully! Unid of pathway step: ")
									.append(step.getUnid()).append(".").toString());
				}
				else
				{
					LOGGER.warning(new StringBuilder("Persisting of PathwayStep ")
									.append(step.toString()).append(" failed!").toString());
				}
				// Flushing after each step sends its writes to the database before the next step's
				// committer searches by example.
				InitSessionFactory.getInstance().getCurrentSession().flush();
			}

			// restore the connectivity among the persistent pathway steps by their names
			for (Transformation persistentStepT : persistentPathwaySteps)
			{
				PathwayStep persistentStep = (PathwayStep) persistentStepT;
				PathwayStep predecessor, successor;

				// Both maps get an entry for every step name in the same loop. A name found here
				// therefore also has a successor entry, and the successor lookup below never
				// returns null.
				if (stepNameVsPreds.containsKey(persistentStep.getName()))
				{
					// restore upstream interactions
					for (String predName : stepNameVsPreds.get(persistentStep.getName()))
					{
						predecessor =
										findPathwayStepGivenName(predName, persistentPathwaySteps);
						if (!predecessor.isEmpty())
						{
							// Each link is set from both ends, so a link from A to B is met once
							// from B's predecessors and once from A's successors. Steps whose
							// commit failed are not in the persistent set, so links to them are
							// dropped.
							predecessor.getSuccessorSteps().add(persistentStep);
							persistentStep.getPredeccessorSteps().add(predecessor);
						}
					}
					// restore downstream interactions
					for (String sucName : stepNameVsSucs.get(persistentStep.getName()))
					{
						successor = findPathwayStepGivenName(sucName, persistentPathwaySteps);
						if (!successor.isEmpty())
						{
							successor.getPredeccessorSteps().add(persistentStep);
							persistentStep.getSuccessorSteps().add(successor);
						}
					}
				}
			}

			// persists pathway if no entry for it exists in the database already
			List<Pathway> pathways = pathwayDAO.findByExample(getSearchPathway());
			// A name lookup with no match inserts and re-reads the pathway. One match reuses the
			// stored pathway. Several matches give an empty pathway and false.
			if (pathways.isEmpty())
			{
				// now the pathway is made persistent also on pathway level separately
				pathwayDAO.makePersistent(_pathway);

				// let's try to retrieve that pathway again
				List<Pathway> persistentPathways = pathwayDAO.findByExample(getSearchPathway());
				// Exactly one stored pathway with this name is expected after the insert; zero or
				// several count as failure.
				if (persistentPathways.size() == 1)
				{
					_persistentPathway = persistentPathways.iterator().next();
					success = true;
				}
				else if (persistentPathways.isEmpty())
				{
					_persistentPathway = new Pathway();
					LOGGER.warning(
									new StringBuilder("Persisting of pathway ")
													.append(_pathway.getName()).append(" failed!")
													.toString());
					success = false;
				}
				else if (persistentPathways.size() > 1)
				{
					_persistentPathway = new Pathway();
					success = false;
					LOGGER.warning(new StringBuilder("Pathway ").append(_pathway.getName())
									.append(" has been persisted more than once!").toString());
				}
			}
			// Now this was a search and find for a given name (in db)
			else if (pathways.size() == 1)
			{
				success = true;
				_persistentPathway = pathways.iterator().next();
			}
			else if (pathways.size() > 1)
			{
				_persistentPathway = new Pathway();
				success = false;
				LOGGER.warning(new StringBuilder("Duplicate entries for pathwayStep ")
								.append(_pathway.getName()).append(" in database!").toString());
			}
			// Steps, database and organism are linked only on success, each from both sides so the
			// in-memory objects agree before the second save.
			if (success)
			{
				for (Transformation persistentStepT : persistentPathwaySteps)
				{
					_persistentPathway.getPathwaySteps().add(persistentStepT);
					((PathwayStep) persistentStepT).getPathways().add(_persistentPathway);
				}
				if (hasDatabase())
				{
					_persistentPathway.getDatabases().add(getDatabase());
					getDatabase().getPathways().add(_persistentPathway);
				}
				if (hasOrganism())
				{
					_persistentPathway.getOrganisms().add(getOrganism());
					getOrganism().getPathways().add(_persistentPathway);
				}
				// This second save stores the links added above; the first save stored the pathway
				// without them.
				pathwayDAO.makePersistent(_persistentPathway);
				LOGGER.info(new StringBuilder("Persisted pathway: ")
								.append(_persistentPathway.toString()).toString());
			}
		}
		else
		{
			// we just ignore the empty pathway here
			LOGGER.warning("Given pathway is empty! Did not persist empty pathway.");
			_persistentPathway = new Pathway();
			return success;
		}
		return success;
	}

	/**
	 * This method returns the persitent pathway. It has to be called after completion
	 * of the commit. If the commit failed, an empty pathway is returned.
	 *
	 * @return It returns a non-volatile persistent pathway.
	 */
	@Override
	public Object getPersistentMetabolicDBObject()
	{
		// This is set only by commit(), so calling it earlier fails the assertion, or returns null
		// with assertions off.
		assert (_persistentPathway != null);
		return _persistentPathway;
	}

}
