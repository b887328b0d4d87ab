/*
 * Persists a subreaction keyed by its KEGG identifier, after first persisting the compound links
 * and reaction links it carries. commit takes both link sets off the subreaction and commits each
 * link through its committer, passing on this committer's database and organism. It keeps only the
 * non-empty results. It then looks the subreaction up by KEGG identifier: none found means insert
 * and re-read, one found means reuse, and several mean failure. On success the kept links are
 * added to the stored subreaction, pointed back at it, and the subreaction is saved again;
 * getPersistentMetabolicDBObject returns the stored subreaction or an empty one.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class handles the persistence of a
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction} object. It is a
 * subclass of {@link BasicCommitter} and implements the strategy for
 * subreaction pojos persistence.
 * 
 * It makes persistent the subreaction only if it is not already present in the
 * database, based on its unique identifier (KEGG identifier). If exactly one
 * subreaction with the current identifier is in the database, that one is
 * associated to the persisted related objects and made persistent again.
 * 
 * It also updates its related objects
 * ({@link be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction},
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound}) by
 * using their commiter to persist them.
 * 
 * @see be.ac.valtevel.bigre.metabolicdatabase.commit.BasicCommitter
 */
public class SubreactionCommitter extends BasicCommitter {

	/** Subreaction to persist */
	private Subreaction _subreaction;

	/** Persistent subreaction */
	private Subreaction _persistentSubreaction;

	/**
	 * Creates a committer with the subreaction to persist.
	 * 
	 * @param subreaction
	 *          A subreaction to persist
	 * @pre {@code subreaction == null} returns an assertion error
	 * @pre {@code !subreaction.getTransformationType().equals("SUBREACTION")}
	 *      returns an assertion error
	 */
	public SubreactionCommitter(Subreaction subreaction) {
		assert subreaction != null;
		// Both checks run only with assertions enabled; the type string must be exactly
		// SUBREACTION.
		assert subreaction.getTransformationType().equals("SUBREACTION") : new StringBuilder()
		                                                                     .append("Given sub-reaction is not of type sub-reaction but of type ")
		                                                                     .append(subreaction.getTransformationType())
		                                                                     .append("!")
		                                                                     .toString();
		this._subreaction = subreaction;
	}
	

	/**
	 * The probe carries only the KEGG identifier, so lookups match on it alone; without one, only
	 * a warning is logged and the probe has no identifier.
	 */
	private Subreaction getSearchSubreaction() {
	
		Subreaction searchSubreaction = new Subreaction();

		// Set keggId if any
		if(this._subreaction.hasKeggId()) {
			searchSubreaction.setKeggId(this._subreaction.getKeggId());						
		} else {
			LOGGER.warning(new StringBuilder().append("The sub-reaction ")
					                             .append(this._subreaction.toString())
					                             .append(" has no KEGG identifier!")
					                             .toString());
		}
		
		return(searchSubreaction);
	}
	


	@Override
	public boolean commit() {
		boolean success = false;
		if (!this._subreaction.isEmpty()) {
			

			// The original sets are held in locals before the subreaction's own sets are replaced
			// with empty ones below. The loops still see every link, while the object that may be
			// inserted carries none of the unpersisted links.
			Set<ReactionVersusSubreaction> rvSs = this._subreaction
			                                    .getReactionVersusSubreaction();
			Set<ReactionVersusSubreaction> persistentRvSs = new HashSet<ReactionVersusSubreaction>();

			Set<ReactionVersusCompound> subreactionVsCompounds = this._subreaction
	        .getReactionVersusCompound();
			
			Set<ReactionVersusCompound> persistentSubreactionVsCompounds = new HashSet<ReactionVersusCompound>();
	
			LOGGER
	            .info(new StringBuilder().append("Subreaction ")
	                  .append(this._subreaction.toString())
	                  .append(" associated to ")
	                  .append(subreactionVsCompounds.size())
	                  .append(" compounds.")
	                  .toString());
			
			
			this._subreaction.setReactionVersusSubreaction(new HashSet<ReactionVersusSubreaction>());
			this._subreaction.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
			DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
			TransformationDAO transDAO = factory.getTransformationDAO();									
		
			// When a compound link's reaction is this subreaction, ReactionVersusCompoundCommitter
			// commits it through a nested SubreactionCommitter with emptied sets. The subreaction
			// can then already be stored by the time of the lookup further down, which takes its
			// single-match branch.
			for (ReactionVersusCompound rvC : subreactionVsCompounds) {
				
	
				Committer committer = new ReactionVersusCompoundCommitter(rvC);
				if (hasDatabase()) {
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism()) {
					committer.setOrganism(getOrganism());
				}
	
				
				success = committer.commit();
				if(!((ReactionVersusCompound) committer.getPersistentMetabolicDBObject()).isEmpty()) {
					persistentSubreactionVsCompounds.add((ReactionVersusCompound) committer
	                                                     .getPersistentMetabolicDBObject());
					LOGGER.info(new StringBuilder().append("Persisting of SubreactionVersusCompound ")
							.append(rvC.getCompound().getName())
							.append(",")
							.append(((Subreaction) rvC.getReaction()).getKeggId())
							.append(" succeeded!").toString());
				} else {
					LOGGER.warning(new StringBuilder().append("Persisting of SubreactionVersusCompound ")
							 .append(rvC.getCompound().getName())
							 .append(",")
							 .append(((Subreaction) rvC.getReaction()).getKeggId())
							 .append(" failed!").toString());
	
				}
			}

			// Each reaction link is committed the same way; ReactionVersusSubreactionCommitter
			// clears the subreaction's set of these links before committing it, which ends the
			// recursion after one level.
			for (ReactionVersusSubreaction rvS : rvSs) {
				Committer committer = new ReactionVersusSubreactionCommitter(rvS);
				if (hasDatabase()) {
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism()) {
					committer.setOrganism(getOrganism());
				}


				success = committer.commit();
				if(!((ReactionVersusSubreaction) committer.getPersistentMetabolicDBObject()).isEmpty()) {				
				persistentRvSs
				  .add((ReactionVersusSubreaction) committer
				                                       .getPersistentMetabolicDBObject());
				
				} else {
					LOGGER.warning(new StringBuilder().append("Persisting of ReactionVersusSubreaction ")
							 .append(rvS.getReactionKeggId())
							 .append(",")
							 .append(rvS.getSubreactionKeggId())
							 .append(" failed!").toString());
		
				}
				
				
			}			

			

			
			// Lookup by KEGG identifier; results come back as Transformation and are cast to
			// Subreaction.
			List<Transformation> subreactionsDB = transDAO.findByExample(getSearchSubreaction());
			
			if(subreactionsDB.isEmpty()) {
				// The insert is followed by a second lookup to obtain the stored instance; exactly
				// one match is the result, while zero or several give an empty subreaction.
				transDAO.makePersistent(this._subreaction);
				List<Transformation> persistedSubreactions = transDAO.findByExample(getSearchSubreaction());
				if(persistedSubreactions.size() == 1) {
					this._persistentSubreaction = (Subreaction) persistedSubreactions.iterator().next();
					LOGGER.info(new StringBuilder().append("Successfully persisted subreaction: ")
							                         .append(this._subreaction.getName())
							                         .append("!").toString());
					success = true;
				} else if(persistedSubreactions.isEmpty()) {
					LOGGER.warning(new StringBuilder().append("Persisting of subreaction ")
							  .append(this._subreaction.getEquation())
							  .append(" failed!").toString());
					this._persistentSubreaction = new Subreaction();
					success = false;
				} else if(persistedSubreactions.size() > 1) {
					LOGGER.warning(new StringBuilder().append("Subreaction ")
																		  .append(this._subreaction.getEquation())
																		  .append(" persisted more than once!").toString());
					this._persistentSubreaction = new Subreaction();
					success = false;
					
				}								
			} else if(subreactionsDB.size() == 1) {
				LOGGER.info(new StringBuilder().append("Subreaction ")
                         .append(this._subreaction.getEquation())
                         .append(" already persistent in database!").toString());
				// Reuse: the existing row becomes the result, and the links are attached to it
				// below.
				this._persistentSubreaction = (Subreaction)subreactionsDB.iterator().next();

	            LOGGER.info(new StringBuilder().append("Unid of persistent subreaction is: ")
	                                           .append(this._persistentSubreaction.getUnid())
	                                           .append(".")
	                                           .toString());		
				success = true;
			} else if(subreactionsDB.size() > 1) {
				
				// Several rows with the same KEGG identifier make the commit fail; the links
				// persisted above are then attached to nothing.
				this._persistentSubreaction = new Subreaction();
				success = false;
				LOGGER.info(new StringBuilder().append("Found in db the following subreactions: ")
							  .append(subreactionsDB.toString()).toString());
				LOGGER.warning(new StringBuilder().append("Duplicate entries for subreaction ")
                         .append(this._subreaction.getEquation())
                         .append(" in database!").toString());
			}
			
					
			// Every lookup branch assigns success, so the results of the child commits above do
			// not reach the return value; only the subreaction's own outcome does.
			if(success) {
				if (!persistentRvSs.isEmpty()) {
					this._persistentSubreaction
					  .getReactionVersusSubreaction().addAll(persistentRvSs);
	
					for (ReactionVersusSubreaction persistentRvS : persistentRvSs) {
						// Each link is pointed at the stored subreaction rather than the instance
						// passed in, so both sides of the association agree.
						persistentRvS.setSubreaction(this._persistentSubreaction);
					}
				}
	
				if (!persistentSubreactionVsCompounds.isEmpty()) {
					this._persistentSubreaction
					  .getReactionVersusCompound().addAll(persistentSubreactionVsCompounds);
	
					for (ReactionVersusCompound persistentRvC : persistentSubreactionVsCompounds) {

						persistentRvC.setReaction(this._persistentSubreaction);
						
					}
				}
	
				// A second save after attaching, made on the reuse path too, where no insert
				// happened above.
				transDAO.makePersistent(this._persistentSubreaction);
				LOGGER.info(new StringBuilder().append("Updated persistent subreaction: ")
							  .append(this._persistentSubreaction.toString()).toString());
			}
		} else {
			// An empty subreaction writes nothing and leaves its link sets untouched.
			LOGGER.warning("Given subreaction is empty! Did not persist empty subreaction.");
			this._persistentSubreaction = new Subreaction();
		}
		return success;
	}

	@Override
	public Object getPersistentMetabolicDBObject() {
		// Each path through commit assigns the field; before commit it is null, so the assertion
		// fails when enabled.
		assert this._persistentSubreaction != null;
		return this._persistentSubreaction;
	}

}
