/*
 * Holds one row of the link between a Reaction and a Subreaction, together with its RPAIR class.
 * The KEGG id accessors and toString work when either end is missing, but the unid accessors do
 * not.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;

/**
 * ReactionVersusSubreaction links a reaction to one of its subreactions (RPAIRs), with the RPAIR
 * class (main, trans, cofac, ligase, leave).
 */
public class ReactionVersusSubreaction implements Serializable {
	private int unid;
	private String rpairClass;
	private Reaction reaction;
	private Subreaction subreaction;

	public ReactionVersusSubreaction() {
	}

	/**
	 * Empty when neither end is set.
	 */
	public boolean isEmpty() {
		// A link with only one end set already counts as non-empty.
		return !this.hasReaction() && !this.hasSubreaction();
	}

	public int getUnid() {
		return this.unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}

	public String getRpairClass() {
		return this.rpairClass;
	}

	public void setRpairClass(String rpairClass) {
		this.rpairClass = rpairClass;
	}

	public Reaction getReaction() {
		return this.reaction;
	}

	public void setReaction(Reaction reaction) {
		this.reaction = reaction;
	}

	public boolean hasReaction() {
		return this.reaction != null;
	}

	public Subreaction getSubreaction() {
		return this.subreaction;
	}

	public void setSubreaction(Subreaction subreaction) {
		this.subreaction = subreaction;
	}

	public boolean hasSubreaction() {
		return this.subreaction != null;
	}

	/**
	 * Unlike getReactionKeggId, this needs the reaction to be set.
	 */
	public int getReactionUnid() {
		return this.reaction.getUnid();
	}

	/**
	 * Needs the subreaction to be set.
	 */
	public int getSubreactionUnid() {
		return this.subreaction.getUnid();
	}

	public String getReactionKeggId() {
		return this.hasReaction() ? this.reaction.getKeggId() : null;
	}

	public String getSubreactionKeggId() {
		return this.hasSubreaction() ? this.subreaction.getKeggId() : null;
	}

	public String toString() {
		// Uses the null-tolerant id getters, so a half-built link prints "null" for its missing
		// end.
		return "Reaction:\t" + getReactionKeggId() + "\nSubreaction:\t" + getSubreactionKeggId() + "\nRpair class:\t" + this.getRpairClass() + "\n";
	}
}
