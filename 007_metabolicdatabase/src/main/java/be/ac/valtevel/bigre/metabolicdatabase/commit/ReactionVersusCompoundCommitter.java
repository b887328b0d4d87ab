package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.ReactionVersusCompoundDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.HashSet;
import java.util.List;

import org.hibernate.criterion.Expression;

/**
 * This class handles the persistence of a
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound}
 * objects. It provides methods to commit the object to (persisting it) and to
 * return the persisted object.
 * 
 * It uses the {@link be.ac.valtevel.bigre.metabolicdatabase.daos.ReactionVersusCompoundDAO}
 * to persist the object. It updates both the related objects: the involved
 * compound and the reaction/subreaction.
 * 
 * It will make persistent the compound if this object is not already in the database.
 * It will do the same procedure for reaction/subreaction involved: the
 * reaction/subreaction will be persisted if it is not already in the database.
 * 
 * To accomplish that, it uses the different
 * {@link be.ac.valtevel.bigre.metabolicdatabase.commit.Committer} objects to persist the
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound},
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction} and/or
 * {@link be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction} to make it persistent.
 * 
 * It also passes the current database and organism on to the committers
 * of its related objects.
 * 
 * @see be.ac.valtevel.bigre.metabolicdatabase.commit.BasicCommitter
 */
public class ReactionVersusCompoundCommitter extends BasicCommitter {

	/** Reaction versus compound to persist */
	private ReactionVersusCompound _rvC;

	/** Persistent reaction versus compound */
	private ReactionVersusCompound _persistentRvC;

	/**
	 * Creates a committer with the reaction versus compound to persist.
	 * 
	 * @param rvC
	 *          reaction versus compound to persist
	 * @pre {@code rvC == null} return an assertion error
	 */
	ReactionVersusCompoundCommitter(ReactionVersusCompound rvC) {
		assert rvC != null;
		_rvC = rvC;
	}

	/**
	 * Returns a reaction versus compound based on the
	 * current reaction versus compound object to persist properties to check if it
	 * already exists in the database.
	 * 
	 * @return a {@link ReactionVersusCompound} object created bases on the current
	 *         reaction versus compound object to persist.
	 */
	private ReactionVersusCompound getSearchReactionVersusCompound() {

		// Only the reaction, the compound and the side are copied into the example. The other
		// fields keep their defaults.
		ReactionVersusCompound searchReactionVersusCompound = new ReactionVersusCompound();

		// Set reaction if any
		if(this._rvC.hasReaction()) {
			searchReactionVersusCompound.setReaction(this._rvC.getReaction());						
		} else {
			LOGGER.severe(new StringBuilder().append("For ReactionVersusCompound")
					                             .append(this._rvC.toString())
					                             .append(" the reaction is missing!")
					                             .toString());
		}

		// Set compound if any
		if(this._rvC.hasCompound()) {
			searchReactionVersusCompound.setCompound(this._rvC.getCompound());						
		} else {
			LOGGER.severe(new StringBuilder().append("For ReactionVersusCompound ")
					                             .append(this._rvC.toString())
					                             .append(" the compound is missing!")
					                             .toString());
		}

		searchReactionVersusCompound.setSide(this._rvC.getSide());
		
		return(searchReactionVersusCompound);

	}

	/**
	 * Order matters: the compound is committed first, then the reaction or subreaction, then the
	 * link itself. The link is inserted only if no row with the same compound unid, reaction unid
	 * and side exists. If either related object comes back empty, the link is set to an empty
	 * object and false is returned.
	 */
	@Override
	public boolean commit() {

		boolean success = false;
		int compoundUnid = 0;
		int reactionUnid = 0;
		boolean foundInDB = false;
		int counter = 0;
		
		// An empty link is only logged. The persistent link is set to an empty object on this path.
		if (!this._rvC.isEmpty()) {

			DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
			ReactionVersusCompoundDAO rvcDAO = factory.getReactionVersusCompoundDAO();

			Compound compound = this._rvC.getCompound();
			
			
			// The compound is committed with an empty link set. The persisted link is added to the
			// persistent compound only at the end, once it exists.
			compound.setReactionVersusCompound(new HashSet<ReactionVersusCompound>()); 

			Committer committer = new CompoundCommitter(compound);
			if (hasDatabase()) {
				committer.setDatabase(getDatabase());
			}
			if (hasOrganism()) {
				committer.setOrganism(getOrganism());
			}
			
			
			success = committer.commit();
			Compound persistentCompound = (Compound) committer
			                                          .getPersistentMetabolicDBObject();
			// Failure of the compound committer is read from the emptiness of the returned object,
			// not from its boolean.
			if(persistentCompound.isEmpty()) {
				LOGGER.warning(new StringBuilder().append("Could not persist compound ")
												  .append(this._rvC.getCompound().getName())
												  .append("!").toString());
				this._persistentRvC = new ReactionVersusCompound();
				return false;
			}
			
			// From here the link points at the database compound, so the lookup and insert below
			// use its unid rather than the transient copy.
			this._rvC.setCompound(persistentCompound);
			
			compoundUnid = persistentCompound.getUnid();


			LOGGER.info(new StringBuilder().append("Set reactionVersusCompound with persistent compound ")
							.append(persistentCompound.getName())
							.append(" having unid ")
							.append(persistentCompound.getUnid())
							.append(".").toString());


			// The transformation type decides which committer is used and what the reaction is
			// cast to.
			if (this._rvC.getReaction().getTransformationType().equals("REACTION")) {

				Reaction reaction = (Reaction) this._rvC.getReaction();

				// Reset reaction's related objects
				reaction.setDatabases(new HashSet<>());
				reaction.setPolypeptides(new HashSet<>());
				reaction.setOrganisms(new HashSet<>());
				reaction.setPathwaySteps(new HashSet<>());
				reaction.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
				reaction.setReactionVersusSubreaction(new HashSet<>());
				reaction.setEcnumbers(new HashSet<>());

				// The reaction is committed with all its related sets emptied above, so only the
				// reaction itself is carried to its committer.
				committer = new ReactionCommitter(reaction);
				
				if (hasDatabase()) {
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism()) {
					committer.setOrganism(getOrganism());
				}

				success = committer.commit();
				Reaction persistentReaction = (Reaction) committer
				                                            .getPersistentMetabolicDBObject();
				
				
				
				if(persistentReaction.isEmpty()) {
					LOGGER.warning(new StringBuilder().append("Could not persist reaction ")
							  .append(reaction.getName())
							  .append("!").toString());
					this._persistentRvC = new ReactionVersusCompound();
					return false;
				}
				
				this._rvC.setReaction(persistentReaction);

				reactionUnid = persistentReaction.getUnid();
				LOGGER.info(new StringBuilder().append("Set reactionVersusCompound with persistent reaction ")
						.append(persistentReaction.getName())
						.append(" having unid ")
						.append(persistentReaction.getUnid())
						.append(".").toString());
				
				
				
			}
			
			else if(_rvC.getReaction().getTransformationType().equals("SUBREACTION")) {
				
				Subreaction subreaction = (Subreaction) _rvC.getReaction();
				
				// SubreactionCommitter commits every ReactionVersusCompound in this set through a
				// new ReactionVersusCompoundCommitter. Emptying the set keeps this link from being
				// committed again from inside that call.
				subreaction.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
				subreaction.setReactionVersusSubreaction(new HashSet<>());


				committer = new SubreactionCommitter(subreaction);
				
				if (hasDatabase()) {
					committer.setDatabase(getDatabase());
				}
				if (hasOrganism()) {
					committer.setOrganism(getOrganism());
				}
				
							


				success = committer.commit();
				Subreaction persistentSubreaction = (Subreaction) committer
				                                            .getPersistentMetabolicDBObject();
				if (persistentSubreaction.isEmpty()) {
					LOGGER.warning(new StringBuilder().append("Could not persist sub-reaction ")
							  .append(subreaction.getName())
							  .append("!").toString());
					this._persistentRvC = new ReactionVersusCompound();
					return false;
				}
				// The link now holds the persistent subreaction in its reaction slot. Its unid is
				// the one matched against "reaction.unid" below.
				this._rvC.setReaction(persistentSubreaction);
				
				reactionUnid = persistentSubreaction.getUnid();				
				
				
				LOGGER.info(new StringBuilder().append("Set reactionVersusCompound with persistent sub-reaction ")
						.append(persistentSubreaction.getName())
						.append(" having unid ")
						.append(persistentSubreaction.getUnid())
						.append(".").toString());

								
			}

			
			// Existing links are looked up by the two unids in the current Hibernate session. A
			// row counts as a match only if its side is also equal. The same compound and reaction
			// on two sides therefore gives two distinct rows.
			List<ReactionVersusCompound> rvCsDB = InitSessionFactory.getInstance()
			                                                          .getCurrentSession()
			                                                            .createCriteria(ReactionVersusCompound.class)
			                                                            .add(Expression.eq("compound.unid", compoundUnid))
			                                                            .add(Expression.eq("reaction.unid", reactionUnid)).list();
			
			for(ReactionVersusCompound rVCTest : rvCsDB) {
				if(rVCTest.getCompoundUnid() == compoundUnid && rVCTest.getReactionUnid() == reactionUnid && rVCTest.getSide().equals(this._rvC.getSide())) {
					foundInDB = true;					
					this._persistentRvC = rVCTest;
					success = true;
					counter++;					
				}					
			}
			
			// More than one same-side row is treated as a duplicate. The result is reset to an
			// empty link and false.
			if(counter > 1) {
				LOGGER.warning(new StringBuilder().append("Duplicate entries for ReactionVersusCompound object (")
                        .append(this._rvC.toString())
                        .append(") exist in database!")
						.toString());
				this._persistentRvC = new ReactionVersusCompound();
				success = false;				
			}
			
			// Only when no same-side row exists is the link inserted. It is then read back by
			// example to obtain the persistent instance with its unid.
			if(!foundInDB) {
			rvcDAO.makePersistent(this._rvC);

			List<ReactionVersusCompound> persistentRvCs = rvcDAO
			                                             .findByExample(getSearchReactionVersusCompound());
			// Exactly one row read back means success. Zero or several rows leave an empty link
			// and false.
			if (persistentRvCs.size() == 1) {
				this._persistentRvC = persistentRvCs.iterator().next();
				LOGGER.info(new StringBuilder().append("Successfully persisted ReactionVersusCompound: ")
						 .append(this._rvC.toString())
		                 .append("!")
		                 .toString());
				success = true;
			} else if (persistentRvCs.isEmpty()) {
				this._persistentRvC = new ReactionVersusCompound();
				success = false;
				LOGGER.warning(new StringBuilder().append("Could not persist ReactionVersusCompound: ")
						 .append(this._rvC.toString())
		                 .append("!")
		                 .toString());
			} else if (persistentRvCs.size() > 1){
				this._persistentRvC = new ReactionVersusCompound();
				success = false;
				LOGGER.warning(new StringBuilder().append("ReactionVersusCompound: ")
						 .append(this._rvC.toString())
		                 .append(" was persisted more than once!")
		                 .toString());
								
			}
		}
		
			
			// The persistent link is added to the persistent compound only on success, so an empty
			// placeholder is never attached.
			if(success) {
				
				LOGGER.info(new StringBuilder().append("Reaction versus compound unid: ")
                         .append(this._persistentRvC.getUnid())
                         .toString());				
				
				
				// Set the reaction versus compound to the persisted compound
				persistentCompound.getReactionVersusCompound().add(this._persistentRvC);
				LOGGER.info(new StringBuilder().append("Link persistent compound ")
						.append(persistentCompound.getName())
						.append(" to persistent ReactionVersusCompound object.").toString());
			}
			
			
		
		} else {
			LOGGER.warning("Given reactionVersusCompound is either empty or its reaction/sub-reaction is empty or its compound is empty!");
			this._persistentRvC = new ReactionVersusCompound();
			
		}
		return success;
	}

	/**
	 * Call after commit. When a related object fails, this holds an empty link rather than null,
	 * and callers test isEmpty().
	 */
	@Override
	public Object getPersistentMetabolicDBObject() {
		assert this._persistentRvC != null;
		return this._persistentRvC;
	}

}
