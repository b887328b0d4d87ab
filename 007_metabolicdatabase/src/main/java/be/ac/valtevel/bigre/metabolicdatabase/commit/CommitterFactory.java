/*
 * Picks the committer class that matches the runtime type of the object to commit, testing
 * Compound, Reaction, ReactionVersusCompound, Gene, Ecnumber, Polypeptide and PathwayStep in that
 * order. BasicCommitter.commit routes every request through it.
 */
package be.ac.valtevel.bigre.metabolicdatabase.commit;

import be.ac.valtevel.bigre.metabolicdatabase.pojos.Compound;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Ecnumber;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Gene;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.PathwayStep;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Polypeptide;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.Reaction;
import be.ac.valtevel.bigre.metabolicdatabase.pojos.ReactionVersusCompound;

/**
 * This committer factory allows to have a single entry point to get the
 * appropriate committer for a given object.
 *
 */
public class CommitterFactory {

	/**
	 * Returns the appropriate committer for the given metabolicDBObject.
	 * @param metabolicDBObject The object to commit.
	 * @return The corresponding committer.
	 */
	public static Committer getCommitter(Object metabolicDBObject) {
		if(metabolicDBObject instanceof Compound) {
			return new CompoundCommitter(
					(Compound) metabolicDBObject
			);
		} else if (metabolicDBObject instanceof Reaction) {
			return new ReactionCommitter(
					(Reaction) metabolicDBObject
			);
		} else if(metabolicDBObject instanceof ReactionVersusCompound) {
			return new ReactionVersusCompoundCommitter(
					(ReactionVersusCompound) metabolicDBObject
			);
		} else if (metabolicDBObject instanceof Gene) {
			return new GeneCommitter(
					(Gene) metabolicDBObject
			);
		} else if (metabolicDBObject instanceof Ecnumber) {
			return new EcnumberCommitter(
					(Ecnumber) metabolicDBObject
			);
		} else if (metabolicDBObject instanceof Polypeptide) {	
			Polypeptide polypeptide = (Polypeptide) metabolicDBObject;
			// A polypeptide with no reactions needs only its own commit. With at least one
			// reaction, CatalysisCommitter commits the polypeptide and its reactions and links
			// them.
			if(polypeptide.getReactions().isEmpty()) {
				return new PolypeptideCommitter(
						polypeptide
				);
			} else {
				return new CatalysisCommitter(
						polypeptide
				);
			}
		} else if (metabolicDBObject instanceof PathwayStep) {		
			return new PathwayStepCommitter((PathwayStep) metabolicDBObject
			);
		}
		// Reached for any other type and for null, since instanceof is false for null.
		throw new IllegalArgumentException("There is no Committer for the given metabolicDBObject!");
	}
}
