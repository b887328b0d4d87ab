/*
 * Finds the sub-reactions of a KEGG reaction. A ReactionGetter returns the reactions matching the
 * identifier, and the first is taken. Each link from that reaction adds its sub-reaction to the
 * inherited result set, but only if its RPAIR class is in allowedRPairClasses. The filter starts
 * with five classes and can be replaced through the setter before fetchObjects is called.
 */
package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusSubreaction;
import be.ac.valtevel.bigre.metabolicdatabase.util.InitSessionFactory;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.HibernateException;

public class SubreactionForReactionGetter extends ObjectGetter {

	/**
	 * RPAIR class labels accepted by fetchObjects; a link is kept only if its class string is
	 * contained here, so matching is exact and case-sensitive.
	 */
	private Set<String> allowedRPairClasses;

	public SubreactionForReactionGetter(String reactionIdentifier) {
		super(reactionIdentifier, "KEGG");
		// The defaults admit "main", "trans", "cofac", "ligase" and "leave"; links of any other
		// class are dropped unless the set is replaced.
		setAllowedRPairClasses(new HashSet<String>());
		getAllowedRPairClasses().add("main");
		getAllowedRPairClasses().add("trans");
		getAllowedRPairClasses().add("cofac");
		getAllowedRPairClasses().add("ligase");
		getAllowedRPairClasses().add("leave");
	}

	/**
	 * Fetches the sub-reactions associated to the first reaction found for the 
	 * given reaction identifier, restricted to the allowed RPAIR classes.
	 */
	@Override
	public void fetchObjects() throws RuntimeException {
		try {
			Reaction persistentReaction = new Reaction();
			ReactionGetter reactionGetter = new ReactionGetter(super.getIdentifier(),
			    				super.getDatabase());
			reactionGetter.fetchObjects();
			Set<Object> persistentReactions = reactionGetter.getObjects();
			if (persistentReactions.size() > 1) {
					System.err.println(SubreactionForReactionGetter.class.getName() 
						+ " Found more than one reaction for given identifier ("
						+ super.getIdentifier()
						+ "). The sub-reactions associated to the first reaction are "
						+ "returned.");
			}
			if (persistentReactions.size() >= 1) {
			  	// With several matches, the iteration order of the result set decides which
			  	// reaction supplies the sub-reactions.
			  	persistentReaction = (Reaction) persistentReactions.iterator().next();
			  	for (ReactionVersusSubreaction rVS : persistentReaction.getReactionVersusSubreaction()) {
			  		if (getAllowedRPairClasses().contains(rVS.getRpairClass()))
				    	super.getObjects().add(rVS.getSubreaction());
				    }
			  	
			}
			else {
				System.err.println(SubreactionForReactionGetter.class.getName()
				    			+ " No reactions could be found for reaction identifier ("
				    			+ super.getIdentifier() + ")!");
			}
		} catch (HibernateException e) {
			// The HibernateException is wrapped in a RuntimeException that keeps its message and cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces the whole filter rather than adding to it, so passing a one-element set limits the
	 * output to that single class.
	 */
	public void setAllowedRPairClasses(Set<String> allowedRPairClasses) {
		this.allowedRPairClasses = allowedRPairClasses;
	}


	public Set<String> getAllowedRPairClasses() {
		return allowedRPairClasses;
	}


	public static void main(String[] args) {
		// The demo wraps the fetch in a transaction on the current session, commits it, and then
		// closes the session factory. This is the same begin, commit and close order
		// PathwayProvider follows when it manages transactions.
		InitSessionFactory.getInstance().getCurrentSession().beginTransaction();
		SubreactionForReactionGetter subreactonGetter = 
			new SubreactionForReactionGetter("R00897");
		Set<String> allowedRPairClasses = new HashSet<String>();
		allowedRPairClasses.add("main");
		subreactonGetter.setAllowedRPairClasses(allowedRPairClasses);
		subreactonGetter.fetchObjects();
		System.out.println(subreactonGetter.getObjects());
		InitSessionFactory.getInstance().getCurrentSession().getTransaction().commit();
		InitSessionFactory.close();
	}

}
