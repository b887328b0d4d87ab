/*
 * Represents a Transformation whose type is fixed to SUBREACTION. Its identity is its KEGG id
 * alone, compared without regard to case, and equals and hashCode follow the same rule. The link
 * sets to reactions and compounds start empty and play no part in identity.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

/**
 * Java bean of the <i>transformation</i> table when <b>transformationType</b> is SUBREACTION: a
 * KEGG reactant pair (RPAIR), linked to its reactions and to its two compounds.
 */
public class Subreaction extends Transformation {
	private String keggId;
	/**
	 * Recomputed on every setKeggId. It is true only for a non-null, non-empty id.
	 */
	private boolean _hasKeggId = false;
	private Set<ReactionVersusSubreaction> reactionVersusSubreaction = new HashSet<ReactionVersusSubreaction>();
	private Set<ReactionVersusCompound> reactionVersusCompound = new HashSet<ReactionVersusCompound>();

	public Subreaction() {
		// Every new instance carries the SUBREACTION type, with no call needed from the caller.
		this.setTransformationType("SUBREACTION");
	}

	/**
	 * Only the KEGG id counts.
	 */
	public boolean isEmpty() {
		return !this.hasKeggId();
	}

	public String getKeggId() {
		return keggId;
	}

	public void setKeggId(String keggId) {
		this.keggId = keggId;
		this._hasKeggId = keggId != null && !keggId.isEmpty();
	}

	public boolean hasKeggId() {
		return this._hasKeggId;
	}

	public Set<ReactionVersusSubreaction> getReactionVersusSubreaction() {
		return reactionVersusSubreaction;
	}

	public void setReactionVersusSubreaction(Set<ReactionVersusSubreaction> reactionVersusSubreaction) {
		this.reactionVersusSubreaction = reactionVersusSubreaction;
	}

	public Set<ReactionVersusCompound> getReactionVersusCompound() {
		return reactionVersusCompound;
	}

	public void setReactionVersusCompound(Set<ReactionVersusCompound> reactionVersusCompound) {
		this.reactionVersusCompound = reactionVersusCompound;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		if (other == null || other.getClass() != this.getClass()) return false;
		Subreaction subreaction = (Subreaction) other;
		// For example, "rp00001" equals "RP00001", regardless of the name or equation.
		if (subreaction.hasKeggId() && this.hasKeggId()) {
			return subreaction.getKeggId().equalsIgnoreCase(this.getKeggId());
		}
		// Reached when at least one side has no id. If only one side has an id, the result is
		// false. Two instances without ids are equal to each other.
		return this.isEmpty() && subreaction.isEmpty();
	}

	public int hashCode() {
		// Lowercasing keeps the hash in step with equalsIgnoreCase. Every instance without an id
		// hashes to 341, that is 31 × 11.
		return 31 * 11 + (this.hasKeggId() ? this.getKeggId().toLowerCase().hashCode() : 0);
	}

	public String toString() {
		return "Name:\t" + this.getName() + "\nEquation:\t" + this.getEquation() + "\nKegg id:\t" + this.getKeggId() + "\n";
	}
}
