/*
 * Finds the EC numbers linked to a reaction. It runs a ReactionGetter with the same identifier and
 * database, then gathers the EC numbers of each reaction that getter returns.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;

/**
 * Fetches the EC numbers of the reactions found for the given reaction identifier.
 */
public class ECNumberForReactionGetter extends ObjectGetter {

	public ECNumberForReactionGetter(String reactionId, String database) {
		super(reactionId, database);
	}

	@Override
	public void fetchObjects() throws RuntimeException {
		ReactionGetter reactionGetter = new ReactionGetter(getIdentifier(), getDatabase());
		reactionGetter.fetchObjects();
		for (Object reaction : reactionGetter.getObjects()) {
			// Results that are not Reaction objects are skipped.
			if (reaction instanceof Reaction) {
				getObjects().addAll(((Reaction) reaction).getEcnumbers());
			}
		}
	}
}
