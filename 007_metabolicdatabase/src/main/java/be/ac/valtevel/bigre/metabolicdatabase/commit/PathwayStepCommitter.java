package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.core.MetabolicDBHelperTools;
import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.EcnumberDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @file PathwayStepCommitter.java
 * This class is responsible for the commit (persistence of an object together with
 * all associated objects) of pathwaySteps.
 */
public class PathwayStepCommitter
		extends BasicCommitter
{

	/* The actual pathway step */
	private PathwayStep _pathwayStep;
	/* The container for making the persistent pathway step available to calling
	 * methods */
	private PathwayStep _persistentPathwayStep;

	/**
	 * This is the constructor of the pathwayStep committer.
	 *
	 * @param pathwayStep It takes the association instance of the pathwayStep.
	 */
	public PathwayStepCommitter(PathwayStep pathwayStep)
	{
		assert pathwayStep != null;
		// This is checked only when assertions are on; the type must be exactly "PATHWAYSTEP".
		assert pathwayStep.getTransformationType().equals("PATHWAYSTEP") :
						new StringBuilder("Given pathway step object is not a pathway step, but ")
										.append(pathwayStep.getTransformationType()).append("!").toString();
		_pathwayStep = pathwayStep;
	}

	/**
	 * This method is called to commit a pathway step. This means persist the pathway
	 * step together with its associated reactions, polypeptides and main compounds if
	 * it does not exist already within the database (an existing entry is reused). If
	 * the pathway step has been persisted successfully, the pathway step can be obtained
	 * by calling getPersistentMetabolicDBObject().
	 *
	 * @return It returns a boolean value depending on whether the storage within the
	 * database was successful (value = true) or not (value = false).
	 */
	@Override
	public boolean commit()
	{
		boolean success = false;
		boolean isSpontaneous = false;
		boolean pathwayStepNotYetInDB = false;
		// This is read before the reset below. The step counts as spontaneous only when it has no
		// polypeptides at all.
		Set<Bioentity> catalyticPolypeptides = _pathwayStep.getPolypeptides();

		if (catalyticPolypeptides.isEmpty())
		{
			isSpontaneous = true;
		}

		Set<Transformation> reactions = _pathwayStep.getReactions();
		Set<Bioentity> persistentPolypeptides = new HashSet<Bioentity>();
		Set<Bioentity> mainCompounds = _pathwayStep.getMainCompounds();
		Set<Bioentity> persistentMainCompounds = new HashSet<Bioentity>();
		Set<Transformation> persistentReactions = new HashSet<Transformation>();

		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		TransformationDAO transDAO = factory.getTransformationDAO();
		BioentityDAO bioDAO = factory.getBioentityDAO();
		EcnumberDAO ecDAO = factory.getEcnumberDAO();

		// parameters (sets) that are not allowed to become persistent now have to be reset
		_pathwayStep.setPolypeptides(new HashSet<Bioentity>());
		// All linked sets are replaced so the lookup by example and the insert below use the
		// step's own fields only. The originals stay in the locals and are linked to the stored
		// instance later. The caller's object is changed as well; PathwayCommitter reads neighbour
		// names before calling this committer.
		_pathwayStep.setReactions(new HashSet<Transformation>());
		_pathwayStep.setPathways(new HashSet<>());
		_pathwayStep.setPredeccessorSteps(new HashSet<Transformation>());
		_pathwayStep.setSuccessorSteps(new HashSet<Transformation>());
		_pathwayStep.setMainCompounds(new HashSet<Bioentity>());

		// the scheme now is to persist things and then make the pathway step associated with
		// the persistent instances of polypeptides and reactions
		// if the reaction has no polypeptide associated - is spontaneous
		// then persist the reaction and afterwards associate to it the step. later persist
		// the step
		for (Transformation reactionT : reactions)
		{
			// Every reaction of the step is cast to Reaction.
			Reaction reaction = (Reaction) reactionT;
			// Only reactions with no polypeptides are committed here. Reactions that have
			// polypeptides are neither committed nor linked by this method.
			if (reaction.getPolypeptides().isEmpty())
			{
				LOGGER.info(new StringBuilder("Persisting reaction without polypeptide ")
								.append(reaction.getName()).append(".").toString());
				Committer committer = new ReactionCommitter(reaction);
				if (hasDatabase())
				{
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism())
				{
					committer.setOrganism(getOrganism());
				}
				// Results from the sub-committers are always overwritten; the final value comes
				// from the step lookup below.
				success = committer.commit();
				if (!((Reaction) committer.getPersistentMetabolicDBObject()).isEmpty())
				{
					persistentReactions.add((Reaction) committer.getPersistentMetabolicDBObject());
				}
				else
				{
					LOGGER.warning(
									new StringBuilder("Persisting of reaction without polypeptide ")
													.append(reaction.getName()).append(" failed!").toString());
				}
			}
		}

		// if the pathway step is not spontaneous, but catalysed by some transformation,
		// we call a catalysis committer
		if (!isSpontaneous)
		{
			for (Bioentity catalyticPolypeptide : catalyticPolypeptides)
			{
				Committer committer = new CatalysisCommitter(
								(Polypeptide) catalyticPolypeptide);
				if (hasDatabase())
				{
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism())
				{
					committer.setOrganism(getOrganism());
				}
				success = committer.commit();
				// actually we don't do anything with the bool showing if this commit worked or
				// not
				if (!((Polypeptide) committer.getPersistentMetabolicDBObject()).isEmpty())
				{
					persistentPolypeptides.add(
									(Polypeptide) committer.getPersistentMetabolicDBObject());
				}
				else
				{
					LOGGER.warning(new StringBuilder("Persisting of catalytic polypeptide ")
									.append(catalyticPolypeptide.getName()).append(" failed!")
									.toString());
				}
			}
		}

		// persist the main compounds of the pathway step
		for (Bioentity mainCompound : mainCompounds)
		{
			LOGGER.info(new StringBuilder("Persisting main compound ")
							.append(mainCompound.getName()).toString());
			Committer committer = new CompoundCommitter((Compound) mainCompound);
			if (hasDatabase())
			{
				committer.setDatabase(getDatabase());
			}
			if (hasOrganism())
			{
				committer.setOrganism(getOrganism());
			}
			success = committer.commit();
			if (!((Compound) committer.getPersistentMetabolicDBObject()).isEmpty())
			{
				persistentMainCompounds.add((Compound) committer.getPersistentMetabolicDBObject());
				LOGGER.info(new StringBuilder("Persisted main compound ")
								.append(((Compound) committer.getPersistentMetabolicDBObject()).getName())
								.append(" of pathway step ").append(_pathwayStep.getName()).append("!")
								.toString());
			}
			else
			{
				LOGGER.warning(new StringBuilder("Persisting of main compound ")
								.append(mainCompound.getName()).append(" failed!").toString());
			}
		}

		// Now associate all the stuff
		List<Transformation> pathwaySteps = transDAO.findByExample(_pathwayStep);

		// in case nothing can be found, make it persistent
		if (pathwaySteps.isEmpty())
		{
			// This marks an insert, the only case in which main compounds are linked below.
			pathwayStepNotYetInDB = true;
			// now the pathway step is made persistent also on pathwaystep level separately
			transDAO.makePersistent(_pathwayStep);
			LOGGER.info(new StringBuilder("Made persistent the transient pathway step ")
							.append(_pathwayStep.getName()).append(". Assigned unid is ")
							.append(_pathwayStep.getUnid()).append(".").toString());
			// retrieve that pathway step again (to have it again in persistent state).
			List<Transformation> persistentPathwaySteps = transDAO.findByExample(_pathwayStep);
			// After the insert exactly one match is expected; zero or several give an empty step
			// and false.
			if (persistentPathwaySteps.size() == 1)
			{
				_persistentPathwayStep = (PathwayStep) persistentPathwaySteps.iterator().next();
				success = true;
			}
			else if (persistentPathwaySteps.isEmpty())
			{
				_persistentPathwayStep = new PathwayStep();
				LOGGER.warning(new StringBuilder("Persisting of pathwayStep ")
								.append(_pathwayStep.getName()).append(" failed!").toString());
				success = false;
			}
			else if (persistentPathwaySteps.size() > 1)
			{
				_persistentPathwayStep = new PathwayStep();
				success = false;
				LOGGER.warning(new StringBuilder("PathwayStep ").append(_pathwayStep.getName())
								.append(" has been persisted more than once!").toString());
			}
		}
		else if (pathwaySteps.size() == 1)
		{
			// An existing step is reused; its stored links are kept and this commit's links are
			// added to them.
			success = true;
			_persistentPathwayStep = (PathwayStep) pathwaySteps.iterator().next();
		}
		else if (pathwaySteps.size() > 1)
		{
			_persistentPathwayStep = new PathwayStep();
			success = false;
			LOGGER.warning(new StringBuilder("Duplicate entries for pathwayStep ")
							.append(_pathwayStep.getName()).append(" in database!").toString());
		}

		// the trick is to add all associated objects that are persistent to the objects that
		// are persistent
		if (success)
		{
			// This uses the flag from the transient polypeptide set. If every catalysis commit
			// failed, the loop has nothing to add, but the step is still saved.
			if (!isSpontaneous)
			{
				for (Bioentity persistentPolypeptide : persistentPolypeptides)
				{
					LOGGER.info(
									new StringBuilder("persistent pathway steps: ").append(
													MetabolicDBHelperTools.pathwayStepSetToString(
																	((Polypeptide) persistentPolypeptide).getPathwaySteps()).toString())
													.toString());
					_persistentPathwayStep.getPolypeptides().add(persistentPolypeptide);
				}
			}

			for (Transformation persistentReaction : persistentReactions)
			{
				_persistentPathwayStep.getReactions().add(persistentReaction);
				((Reaction) persistentReaction).getPathwaySteps().add(_persistentPathwayStep);
			}

			// adding main compounds
			if (pathwayStepNotYetInDB)
			{
				// Main compounds are linked only to a newly inserted step; a reused step keeps the
				// compounds it already had.
				for (Bioentity persistentMainCompound : persistentMainCompounds)
				{
					_persistentPathwayStep.getMainCompounds().add(persistentMainCompound);
					((Compound) persistentMainCompound).getPathwaySteps().add(_persistentPathwayStep);
				}
			}

			// stop the following steps if spontaneous reaction. That is we persist what's
			// there and continue
			// with the return value.
			if (!isSpontaneous)
			{
				// reactions (and their ec numbers) with fewer polypeptides than the pathway
				// step get the polypeptides of the pathway step added
				int polypeptideNumber = _persistentPathwayStep.getPolypeptides().size();
				// This is counted after this commit's polypeptides were added, so for a reused
				// step it includes those already stored.
				LOGGER.info(new StringBuilder("Polypeptide number: ").append(polypeptideNumber)
								.toString());

				Set<Transformation> associatedReactions = _persistentPathwayStep.getReactions();

				Set<Bioentity> associatedPolypeptides;
				for (Transformation associatedReaction : associatedReactions)
				{
					// Reactions with fewer polypeptides than the step receive all of the step's
					// polypeptides, and so do their EC numbers. For example, with a step of 3
					// polypeptides and a reaction holding 1 of them, the reaction ends with the
					// same 3. A reaction with 3 or more is left unchanged.
					if (((Reaction) associatedReaction).getPolypeptides().size() < polypeptideNumber)
					{
						((Reaction) associatedReaction).getPolypeptides().addAll(
										_persistentPathwayStep.getPolypeptides());
						for (Ecnumber associatedEcNumber : ((Reaction) associatedReaction).getEcnumbers())
						{
							associatedEcNumber.getPolypeptides().addAll(
											_persistentPathwayStep.getPolypeptides());
							// Each EC number is saved on its own because its polypeptide set has
							// just changed.
							ecDAO.makePersistent(associatedEcNumber);
							LOGGER.info(new StringBuilder("Added missing polypeptides for ec number: ")
											.append(associatedEcNumber.getEcNumber()).append("!").toString());
						}
						LOGGER.info(new StringBuilder("Added missing polypeptides for reaction: ")
										.append(associatedReaction.getName()).append("!").toString());
						transDAO.makePersistent(associatedReaction);
					}
					else
					{
						LOGGER.info(new StringBuilder("Reaction ")
										.append(associatedReaction.getName())
										.append(" is associated to as many polypeptides as pathwayStep.").toString());
					}
				}

				// associate reactions to polypeptides
				associatedPolypeptides = _persistentPathwayStep.getPolypeptides();
				for (Bioentity associatedPolypeptide : associatedPolypeptides)
				{
					// Only polypeptides with no reactions get all of the step's reactions; one
					// with at least one reaction is left as it is.
					if (((Polypeptide) associatedPolypeptide).getReactions().isEmpty())
					{
						((Polypeptide) associatedPolypeptide).getReactions().addAll(
										_persistentPathwayStep.getReactions());
						LOGGER.info(new StringBuilder("Added missing reactions for polypeptide: ")
										.append(associatedPolypeptide.getName()).append("!").toString());
						bioDAO.makePersistent(associatedPolypeptide);
					}
					else
					{
						LOGGER.info(new StringBuilder("Polypeptide ")
										.append(associatedPolypeptide.getName())
										.append(" is associated to more than zero reactions.").toString());
					}
				}
			}
			LOGGER.info(new StringBuilder(
							"Final number of reactions associated to pathway step: ").append(
							_persistentPathwayStep.getReactions().size()).append(".").toString());
			// This is the final save of the step with every link added in this block.
			transDAO.makePersistent(_persistentPathwayStep);

		}
		LOGGER.info(
						"Completed update of pathwayStep - reaction/polypeptide relationships");
		return success;

	}

	/**
	 * This method returns the persitent pathway step. It has to be called after completion
	 * of the commit. If the commit failed, an empty pathway step is returned.
	 *
	 * @return It returns a non-volatile persistent pathway step.
	 */
	@Override
	public Object getPersistentMetabolicDBObject()
	{
		// This is set only by commit(), so calling it first fails the assertion.
		assert (_persistentPathwayStep != null);
		return _persistentPathwayStep;
	}

}
