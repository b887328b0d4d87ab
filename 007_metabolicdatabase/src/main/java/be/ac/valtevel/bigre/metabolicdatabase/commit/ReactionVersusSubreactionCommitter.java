/*
 * Persists one link between a reaction and a subreaction, identified by the pair of their unids
 * plus the rpair class. commit first commits the reaction and then the subreaction, each through
 * its own committer that receives this committer's database and organism. It swaps the persistent
 * objects into the link. It then queries existing links by both unids and keeps those with the
 * same rpair class. A single match is reused; with none, the link is inserted and re-read by
 * example. The result, or an empty link on any failure, is held for
 * getPersistentMetabolicDBObject.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.ReactionVersusSubreactionDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.hibernate.criterion.Expression;

public class ReactionVersusSubreactionCommitter extends BasicCommitter {

	/** Reaction versus subreaction to persist */
	private ReactionVersusSubreaction _rvS;

	/** Persistent reaction versus subreaction */
	private ReactionVersusSubreaction _persistentRvS;

	/**
	 * Creates a committer with the reaction versus subreaction to persist.
	 * 
	 * @param rvS
	 *          reaction versus subreaction to persist
	 * @pre {@code rvS == null} return an assertion error
	 */
	public ReactionVersusSubreactionCommitter(ReactionVersusSubreaction rvS) {
		// With assertions disabled a null link gets past this check; commit's first condition then
		// sends it down the empty-input branch.
		assert rvS != null;
		this._rvS = rvS;
	}

	/**
	 * Returns a reaction versus subreaction based on the
	 * current reaction versus subreaction object to persist properties to check if it
	 * already exists in the database.
	 * 
	 * @return a {@link ReactionVersusSubreaction} object created bases on the current
	 *         reaction versus subreaction object to persist.
	 */
	private ReactionVersusSubreaction getSearchReactionVersusSubreaction() {

		// The probe carries only the reaction and the subreaction, not the rpair class, so
		// findByExample can return links of other classes, which commit filters out afterwards.
		ReactionVersusSubreaction searchReactionVersusSubreaction = new ReactionVersusSubreaction();

		// A missing reaction or subreaction is only logged and left unset on the probe, which
		// makes the search broader rather than failing.
		if(this._rvS.hasReaction()) {
			searchReactionVersusSubreaction.setReaction(this._rvS.getReaction());						
		} else {
			LOGGER.severe(new StringBuilder().append("For ReactionVersusSubreaction ")
					                             .append(this._rvS.toString())
					                             .append(" the reaction is missing!")
					                             .toString());
		}

		if(this._rvS.hasSubreaction()) {
			searchReactionVersusSubreaction.setSubreaction(this._rvS.getSubreaction());						
		} else {
			LOGGER.severe(new StringBuilder().append("For ReactionVersusSubreaction ")
					                             .append(this._rvS.toString())
					                             .append(" the subreaction is missing!")
					                             .toString());
		}
		return(searchReactionVersusSubreaction);

	}
	

	@Override
	/**
	 * Commits the current reaction versus subreaction and return true 
	 * if successful. Otherwise, returns false.
	 */
	public boolean commit() {


		// Unids stay 0 until the matching persistent object is obtained; counter tallies database
		// rows equal to this link.
		boolean success = false;
		int subreactionUnid = 0;
		int reactionUnid = 0;
		boolean foundInDB = false;
		int counter = 0;
		
		// The link, its reaction and its subreaction must all be present and non-empty; otherwise
		// nothing is written and the result becomes an empty link.
		if (this._rvS != null && this._rvS.getSubreaction() != null && this._rvS.getReaction() != null && !this._rvS.getReaction().isEmpty() && !this._rvS.getSubreaction().isEmpty()) {

			DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
			ReactionVersusSubreactionDAO rvSDAO = factory.getReactionVersusSubreactionDAO();
			
			// The reaction's related sets are replaced by empty ones before it is committed, so
			// the reaction committer gets the bare reaction rather than its links, including the
			// one being built here.
			Reaction reaction = this._rvS.getReaction();
			reaction.setReactionVersusCompound(new HashSet<>());
			// Reset reaction's related objects
			reaction.setDatabases(new HashSet<>());
			reaction.setPolypeptides(new HashSet<>());
			reaction.setOrganisms(new HashSet<>());
			reaction.setPathwaySteps(new HashSet<>());
			reaction.setReactionVersusCompound(new HashSet<>());
			reaction.setReactionVersusSubreaction(new HashSet<ReactionVersusSubreaction>());
			reaction.setEcnumbers(new HashSet<>());

			Committer committer = new ReactionCommitter(reaction);
			
			if (hasDatabase()) {
				committer.setDatabase(getDatabase());
			}
			if (hasOrganism()) {
				committer.setOrganism(getOrganism());
			}

			// This return value is overwritten later; only whether the persistent reaction is
			// empty decides whether to go on.
			success = committer.commit();
			Reaction persistentReaction = (Reaction) committer
			                                            .getPersistentMetabolicDBObject();
			
			
			
			// An empty persistent reaction aborts at once, before the subreaction is touched, with
			// an empty link as the result.
			if(persistentReaction.isEmpty()) {
				LOGGER.warning(new StringBuilder().append("Could not persist reaction ")
						  .append(reaction.getName())
						  .append("!").toString());
				this._persistentRvS = new ReactionVersusSubreaction();
				return false;
			}
			
			// The link now points at the stored reaction, so its unid is the real key used in the
			// query below.
			this._rvS.setReaction(persistentReaction);

			reactionUnid = persistentReaction.getUnid();
			LOGGER.info(new StringBuilder().append("Set reactionVersusSubreaction with persistent reaction ")
					.append(persistentReaction.getName())
					.append(" having unid ")
					.append(persistentReaction.getUnid())
					.append(".").toString());
						
			
			Subreaction subreaction = this._rvS.getSubreaction();
			// With this set emptied, the subreaction committer finds no reaction versus
			// subreaction links to iterate, so it does not call back into this class for the link
			// being built.
			subreaction.setReactionVersusSubreaction(new HashSet<ReactionVersusSubreaction>());
			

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
			// Same abort rule as for the reaction; the reaction stays stored even when the
			// subreaction fails.
			if (persistentSubreaction.isEmpty()) {
				LOGGER.warning(new StringBuilder().append("Could not persist sub-reaction ")
						  .append(subreaction.getName())
						  .append("!").toString());
				this._persistentRvS = new ReactionVersusSubreaction();
				return false;
			}
			this._rvS.setSubreaction(persistentSubreaction);
			
			subreactionUnid = persistentSubreaction.getUnid();

			


			LOGGER.info(new StringBuilder().append("Set reactionVersusSubreaction with persistent sub-reaction ")
					.append(persistentSubreaction.getName())
					.append(" having unid ")
					.append(persistentSubreaction.getUnid())
					.append(".").toString());

						
			// The criteria query matches only the two unids; the loop re-checks them and adds the
			// rpair class. For example, with rows of classes A and B for this pair and a link of
			// class B, only the B row counts.
			List<ReactionVersusSubreaction> rvSsDB = InitSessionFactory.getInstance()
			                                                          .getCurrentSession()
			                                                            .createCriteria(ReactionVersusSubreaction.class)
			                                                            .add(Expression.eq("subreaction.unid", subreactionUnid))
			                                                            .add(Expression.eq("reaction.unid", reactionUnid)).list();
			
			for(ReactionVersusSubreaction rVSTest : rvSsDB) {
				if(rVSTest.getSubreactionUnid() == subreactionUnid && rVSTest.getReactionUnid() == reactionUnid && rVSTest.getRpairClass().equals(this._rvS.getRpairClass())) {
					foundInDB = true;					
					this._persistentRvS = rVSTest;
					success = true;
					counter++;					
				}					
			}
			
			// Two or more equal rows make the result an empty link and false; foundInDB is still
			// true, so no further row is inserted.
			if(counter > 1) {
				LOGGER.warning(new StringBuilder().append("Duplicate entries for ReactionVersusSubreaction object (")
                        .append(this._rvS.getSubreaction().getName())
                        .append(", ")
                        .append(this._rvS.getReaction().getName())
                        .append(") exist in database!")
						.toString());
				this._persistentRvS = new ReactionVersusSubreaction();
				success = false;				
			}			
			
			
			if(!foundInDB) {
			// Insert, then re-read by example to get the stored instance with its unid.
			rvSDAO.makePersistent(this._rvS);

			List<ReactionVersusSubreaction> persistentRvCs = new ArrayList<>(rvSDAO
			                                             .findByExample(getSearchReactionVersusSubreaction()));
			// The rows are copied into an ArrayList so removeIf can run on them; rows whose rpair
			// class differs are dropped, leaving only exact matches.
			persistentRvCs.removeIf(rvS -> !rvS.getRpairClass().equals(this._rvS.getRpairClass()));
			// Exactly one remaining row is the result; zero or several give an empty link and
			// false.
			if (persistentRvCs.size() == 1) {
				this._persistentRvS = persistentRvCs.iterator().next();
				LOGGER.info(new StringBuilder().append("Successfully persisted ReactionVersusSubreaction: ")
						 .append(this._rvS.getSubreaction().getName())
                         .append(", ")
                         .append(this._rvS.getReaction().getName())
		                 .append("!")
		                 .toString());
				success = true;
			} else if (persistentRvCs.isEmpty()) {
				this._persistentRvS = new ReactionVersusSubreaction();
				success = false;
				LOGGER.warning(new StringBuilder().append("Could not persist ReactionVersusSubreaction: ")
						 .append(this._rvS.getSubreaction().getName())
                         .append(", ")
                         .append(this._rvS.getReaction().getName())
		                 .append("!")
		                 .toString());
			} else if (persistentRvCs.size() > 1){
				this._persistentRvS = new ReactionVersusSubreaction();
				success = false;
				LOGGER.warning(new StringBuilder().append("ReactionVersusSubreaction: ")
						 .append(this._rvS.getSubreaction().getName())
                         .append(", ")
                         .append(this._rvS.getReaction().getName())
		                 .append(" was persisted more than once!")
		                 .toString());
								
			}
			}
			// success here comes only from the lookup or insert above; on success the stored link
			// is added to the stored subreaction's own set of links.
			if(success) {
				
				LOGGER.info(new StringBuilder().append("Reaction versus subreaction unid: ")
                         .append(this._persistentRvS.getUnid())
                         .toString());				
				
				
				// Link the reaction versus subreaction to the persisted subreaction
				persistentSubreaction.getReactionVersusSubreaction().add(this._persistentRvS);
				LOGGER.info(new StringBuilder().append("Link persistent subreaction ")
						.append(persistentSubreaction.getName())
						.append(" to persistent ReactionVersusSubreaction object.").toString());
			}		
		
			
		} else {
			LOGGER.warning("Given reactionVersusSubreaction is either empty or its sub-reaction is empty or its reaction is empty!");
			this._persistentRvS = new ReactionVersusSubreaction();
		}
		return success;
	}
	

	/**
	 * Each path through commit assigns the field, so this is valid only after commit; before it
	 * the assertion fails when enabled.
	 */
	@Override
	public Object getPersistentMetabolicDBObject() {
		assert this._persistentRvS != null;
		return this._persistentRvS;
	}
	
}
