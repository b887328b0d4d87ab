/*
 * Finds the reactions that contain a given KEGG sub-reaction. A ReactionGetter in sub-reaction
 * mode returns the matches, and the first is taken. Each link from that sub-reaction adds its
 * reaction to the inherited result set, but only if its RPAIR class is in allowedRPAIRClasses.
 * Links of other classes are skipped, and with no match the set is left as is and an error is
 * printed.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;

import java.util.Set;

import org.hibernate.HibernateException;

public class ReactionForSubreactionGetter extends ObjectGetter {

	public ReactionForSubreactionGetter(String subreactionIdentifier) {
		// The database is fixed to "KEGG", so the inner ReactionGetter puts the identifier into
		// the KEGG id of its example sub-reaction.
		super(subreactionIdentifier, "KEGG");
	}

	/**
	 * Fetches the reactions associated to the first sub-reaction found for the 
	 * given sub-reaction identifier, restricted to the allowed RPAIR classes.
	 */
	@Override
	public void fetchObjects() throws RuntimeException {
		try {
			Subreaction persistentSubreaction = new Subreaction();
			ReactionGetter reactionGetter = new ReactionGetter(super.getIdentifier(),
			    				super.getDatabase());
			// Forced on so that identifiers not matching the sub-reaction pattern are still
			// searched as sub-reactions; the cast below expects Subreaction objects back.
			reactionGetter.searchSubreaction = true;
			reactionGetter.fetchObjects();
			Set<Object> persistentSubreactions = reactionGetter.getObjects();
			if (persistentSubreactions.size() > 1) {
					System.err.println(SubreactionForReactionGetter.class.getName() 
						+ " Found more than one sub-reaction for given identifier ("
						+ super.getIdentifier()
						+ "). The reactions associated to the first sub-reaction are "
						+ "returned.");
			}
			if (persistentSubreactions.size() >= 1) {
			  	persistentSubreaction = (Subreaction) persistentSubreactions.iterator().next();
			  	for (ReactionVersusSubreaction rVS : persistentSubreaction.getReactionVersusSubreaction()) {
			  		if (allowedRPAIRClasses.contains(rVS.getRpairClass()))
				    			super.getObjects().add(rVS.getReaction());
				    		}
			}
			else {
				System.err.println(SubreactionForReactionGetter.class.getName()
				    			+ " No reactions could be found for sub-reaction identifier ("
				    			+ super.getIdentifier() + ")!");
			}
		} catch (HibernateException e) {
			// The HibernateException is wrapped in a RuntimeException that keeps its message and cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public static void main(String[] args) {
	}

}
