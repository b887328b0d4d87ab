package be.ac.valtevel.bigre.metabolicdatabase.queries;

import be.ac.valtevel.bigre.metabolicdatabase.daos.DAOFactory;
import be.ac.valtevel.bigre.metabolicdatabase.daos.TransformationDAO;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Subreaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Transformation;

import java.util.List;

public class ReactionGetter extends ObjectGetter {
	
	/** Whether the input reactionId is a main reaction or subreaction. */
	public boolean searchSubreaction = false;

	/**
	 * Construction already runs isValid, which may switch searchSubreaction on before a caller
	 * touches it.
	 */
	public ReactionGetter(String reactionId, String database) {
		super(reactionId, database);
		// warns about invalid identifiers and detects sub-reaction identifiers
		if (!isValid(reactionId, database)) System.err.println(ReactionGetter.class.getName() +
				" Your reaction identifier (" + reactionId + ") for database " 
				+ database + " is not valid!");
	}
	
	/**
	 * Checks the reaction/subreaction identifier for the given source database 
	 * (only KEGG identifiers are checked at the moment).
	 * 
	 * @return true if the given identifier is valid for <code>database</code>
	 */
	private boolean isValid(String reactionId, String database) {
		boolean valid = true;
		if (database.toLowerCase().contains(
			"KEGG".toLowerCase())) {
			// matches() needs the whole string to match, e.g. "R00897", "RP00001" and "A12345"
			// pass but "R008970" fails; for databases not containing KEGG every identifier passes.
			if (!reactionId.matches("^R[\\d]{5}") && !reactionId.matches("^(A|RP)[\\d]{5}"))
			valid = false;
		}
		// sub-reaction identifiers switch on the sub-reaction search
		if (reactionId.matches("^(A|RP)[\\d]{5}")) searchSubreaction = true;
		
		return valid;
	}

	/**
	 * Fetches all reactions (or sub-reactions) matching the identifier in 
	 * the given database.
	 */
	@Override
	public void fetchObjects() throws RuntimeException {
		    DAOFactory factory = DAOFactory.instance(DAOFactory.HIBERNATE);
		    TransformationDAO transDAO = factory.getTransformationDAO();
		    Transformation searchReaction;
		    // The database is matched by case-insensitive substring; for a database naming neither
		    // KEGG nor MetaCyc/BioCyc, the example carries no identifier.
		    if (!searchSubreaction) {
		    	  searchReaction = new Reaction();
			  if (super.getDatabase().toLowerCase().contains(
			    			"KEGG".toLowerCase()))
				    	((Reaction) searchReaction).setKeggId(super.getIdentifier());
			  if (super.getDatabase().toLowerCase().contains(
			    			"MetaCyc".toLowerCase()) 
			    		|| super.getDatabase().toLowerCase().contains(
			    					"BioCyc".toLowerCase()))
					((Reaction) searchReaction)
					    			.setBiocycUniqueId(super.getIdentifier());
		    }
		    else {
		    	  // Sub-reactions are only looked up by KEGG identifier.
		    	  searchReaction = new Subreaction();
			  if (super.getDatabase().toLowerCase().contains(
			    			"KEGG".toLowerCase()))
				  	((Subreaction) searchReaction).setKeggId(super.getIdentifier());
		    }
		    // work with superclass objects and cast to subclass
		    List<Transformation> persistentReactions =
					transDAO.findByExample(searchReaction);
			// Both branches add the same object; results are appended to whatever this getter
			// already holds.
			if (persistentReactions.size() >= 1) {
					for (Transformation reaction: persistentReactions)
						if (reaction instanceof Reaction)
							super.getObjects().add((Reaction) reaction);
						else super.getObjects().add((Subreaction) reaction);
			}
			else {
				System.err.println(ReactionGetter.class.getName() + 
						" No reaction could be found for reaction identifier (" 
				    			+ super.getIdentifier() + ")!");
			}
	}
	
	public static void main(String[] args) {
	}

}
