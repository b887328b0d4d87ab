/*
 * Persists a polypeptide together with the reactions it catalyses, then links them both ways. The
 * polypeptide is committed first through PolypeptideCommitter, then each reaction through
 * ReactionCommitter, each receiving this committer's database and organism when set. The persisted
 * copies, not the input objects, are then wired together, and each reaction's EC numbers are
 * copied onto the polypeptide and its child bioentities. Finally the Hibernate DAOs save the
 * polypeptide and then each reaction.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.daos.BioentityDAO;
import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Bioentity;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.HashSet;
import java.util.Set;

public class CatalysisCommitter extends BasicCommitter {
	private Polypeptide _polypeptide;
	private Polypeptide _persistentPolypeptide;

	public CatalysisCommitter(Polypeptide polypeptide) {
		assert(polypeptide != null);
		assert(polypeptide.getBioentityType().equals("POLYPEPTIDE")) :
			"Given polypeptide is not of type polypeptide but of type "+ polypeptide.getBioentityType() + "!";
		_polypeptide = polypeptide;
	}
	
	@Override
	public boolean commit() {
		boolean success = false;
		// Reactions are read from the input polypeptide; the persistent copy returned by the
		// polypeptide committer is only linked to them further down.
		Set<Transformation> reactions = _polypeptide.getReactions();
		Set<Transformation> persistentReactions = new HashSet<Transformation>();
		
		DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		BioentityDAO bioDAO = factory.getBioentityDAO();
		TransformationDAO transDAO = factory.getTransformationDAO();
		
		Committer committer = new PolypeptideCommitter(_polypeptide);
		if (hasDatabase()) committer.setDatabase(getDatabase());
		if(hasOrganism()) committer.setOrganism(getOrganism());
		success = committer.commit();
		_persistentPolypeptide = (Polypeptide) committer.getPersistentMetabolicDBObject();

		//Commit all reactions
		for(Transformation trans : reactions) {
			committer = new ReactionCommitter((Reaction) trans);
			if (hasDatabase()) committer.setDatabase(getDatabase());
			if(hasOrganism()) committer.setOrganism(getOrganism());
			// Each commit is combined into success, so the returned value is false if the
			// polypeptide or any reaction commit failed.
			success &= committer.commit();
			// An empty Reaction returned by the committer marks a failed persist. Such a reaction
			// is logged and left out of every link made below.
			if(!((Reaction) committer.getPersistentMetabolicDBObject()).isEmpty())
				persistentReactions.add(
						(Transformation) committer.getPersistentMetabolicDBObject()
				);
			else LOGGER.warning("Failed to persist reaction " + trans.getName() + "!");
		}
		
		LOGGER.info("Persisted " + persistentReactions.size() + " reactions for polypeptide " + _polypeptide.getName() + ".");
		//Relate the whole mess
		for(Transformation persistentReaction : persistentReactions) {
			_persistentPolypeptide.getReactions().add(persistentReaction);
			// Child bioentities are cast to Polypeptide, so every child of a catalysing
			// polypeptide must be one. Each child receives the same reactions and EC numbers as
			// its parent.
			for(Bioentity child : _persistentPolypeptide.getChildBioentities()) {
				((Polypeptide) child).getReactions().add(persistentReaction);
			}
			Set<Ecnumber> ecnumbers = ((Reaction)persistentReaction).getEcnumbers();
			for(Ecnumber ec : ecnumbers) {
				_persistentPolypeptide.getEcnumbers().add(ec);
				for(Bioentity child : _persistentPolypeptide.getChildBioentities()) {
					((Polypeptide) child).getEcnumbers().add(ec);
				}
				// EC numbers are linked in both directions here, but no DAO call in this method
				// saves an Ecnumber directly.
				ec.getPolypeptides().add(_persistentPolypeptide);
			}
		}
		LOGGER.info("Persistent polypeptide has " + _persistentPolypeptide.getEcnumbers().size() + " Ec numbers.");
		LOGGER.info("Persistent polypeptide associated to: " + _persistentPolypeptide.getGenes().size() + " genes.");
		// The polypeptide is saved before the reactions receive their back-reference, so each
		// reaction saved below points at an already persisted polypeptide.
		bioDAO.makePersistent(_persistentPolypeptide);
		//update
		for(Transformation persistentReaction : persistentReactions) {
			((Reaction)persistentReaction).getPolypeptides().add(_persistentPolypeptide);
			transDAO.makePersistent(persistentReaction);
		}
		return success;
	}

	@Override
	public Object getPersistentMetabolicDBObject() {
		assert(_persistentPolypeptide != null);
		return _persistentPolypeptide;
	}
}
