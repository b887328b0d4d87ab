/*
 * Links one transformation to one compound, with a side string saying where the compound stands in
 * it and a numeric unid for the link itself. Each setter records a presence flag, and isEmpty,
 * clone and equals read those flags rather than testing the fields. equals matches two links when
 * their reaction identifiers are the same, their compounds share a KEGG or BioCyc id, and their
 * sides do not differ. hashCode uses only the reaction identifier so that it agrees with this
 * looser test.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;

/**
 * ReactionVersusCompound defines the association of a reaction with a compound. 
 */
public class ReactionVersusCompound implements Serializable{
	private int unid;
	private String side;
	private Compound compound;
	private Transformation reaction;
	private boolean _hasUnid = false;
	private boolean _hasReaction = false;
	private boolean _hasCompound = false;
	private boolean _hasSide = false;
	
	public ReactionVersusCompound() {
		
	}

	public ReactionVersusCompound(int unid, Transformation reaction, Compound compound, String side) {
		this.setUnid(unid);
		this.setReaction(reaction);
		this.setCompound(compound);
		this.setSide(side);
	}

	public boolean isEmpty() {
		if(this.hasCompound() || this.hasReaction() || this.hasSide()){
			return false;
		}
		return true;
	}

	public void setUnid(int unid) {
		this.unid = unid;
		// Any int, zero included, marks the unid as set, since a primitive cannot be null.
		this._hasUnid = true;
	}
	
	public int getUnid() {
		return this.unid;
	}

	public boolean hasUnid() {
		return this._hasUnid;
	}
	
	/**
	 * Needs a reaction to be set; with none, the call throws NullPointerException. The same holds
	 * for getCompoundUnid and getCompoundKeggId when no compound is set.
	 */
	public int getReactionUnid() {
		return this.reaction.getUnid();
	}
	
	/**
	 * A Reaction gives its KEGG id, else its BioCyc id, else an empty string; a Subreaction gives
	 * its KEGG id as is; any other transformation, or none, gives an empty string. For a Reaction
	 * with KEGG id R1 and BioCyc id X the result is R1.
	 */
	public String getReactionIdentifier() {
		if(this.reaction instanceof Reaction){
			if(((Reaction)this.reaction).hasKeggId()){
				return ((Reaction)this.reaction).getKeggId();
			}else if(((Reaction)this.reaction).hasBiocycUniqueId()){
				return ((Reaction)this.reaction).getBiocycUniqueId();
			}
			return "";
		}else if(this.reaction instanceof Subreaction){
			return ((Subreaction)this.reaction).getKeggId();
		}
		return "";
	}

	public void setReaction(Transformation reaction) {
		this.reaction = reaction;
		if(reaction != null){
			this._hasReaction = true;
		}
	}

	public Transformation getReaction() {
		return this.reaction;
	}

	public boolean hasReaction() {
		return this._hasReaction;
	}
	
	public int getCompoundUnid() {
		return this.compound.getUnid();
	}
	
	public String getCompoundKeggId() {
		return this.compound.getKeggId();
	}

	public void setCompound(Compound compound) {
		this.compound = compound;
		if(compound != null){
			this._hasCompound = true;
		}
	}

	public Compound getCompound() {
		return this.compound;
	}

	public boolean hasCompound() {
		return this._hasCompound;
	}

	public void setSide(String side) {
		this.side = side;
		// Any non-null side, even an empty string, counts as set.
		if(side != null){
			this._hasSide = true;
		}
	}

	public String getSide() {
		return this.side;
	}

	public boolean hasSide() {
		return this._hasSide;
	}
	
	/**
	 * Copies only the compound, reaction and side, passing the same object references, so the
	 * clone and the original point at the same Compound and Transformation.
	 */
	public ReactionVersusCompound clone(){
		ReactionVersusCompound rvC = new ReactionVersusCompound();
		if(this.hasCompound()) {
			rvC.setCompound(this.getCompound());
		}
		if(this.hasReaction()) {
			rvC.setReaction(this.getReaction());
		}
		if(this.hasSide()) {
			rvC.setSide(this.getSide());
		}
		return rvC;
	}

	public boolean equals(Object other){
		if ( this == other ) return true;
		if ( other == null || other.getClass() != this.getClass() ) return false;
		ReactionVersusCompound rVC = (ReactionVersusCompound) other;
		boolean equal = false;
		boolean reactionsEqual = false;
		boolean compoundsEqual = false;
		Reaction reaction1 = new Reaction();
		Reaction reaction2 = new Reaction();

		//1-  compare reactions
		if(this.hasReaction() && rVC.hasReaction()) {
			// Identifiers are compared case-sensitively, after each link has picked KEGG over
			// BioCyc for its reaction.
			if(this.getReactionIdentifier().equals(rVC.getReactionIdentifier())){
					reactionsEqual = true;
			}
		}
		//2- compare compounds
		if(this.hasCompound() && rVC.hasCompound()) {
			// KEGG ids decide when both compounds have one, ignoring case; BioCyc ids are tried
			// only if one compound lacks a KEGG id.
			if(this.getCompound().hasKeggId() && rVC.getCompound().hasKeggId()){
				if(this.getCompoundKeggId().toLowerCase().equals(rVC.getCompoundKeggId().toLowerCase())){
					compoundsEqual = true;
				}
			}else if(this.getCompound().hasBiocycUniqueId() && rVC.getCompound().hasBiocycUniqueId()){
				if(this.getCompound().getBiocycUniqueId().equals(rVC.getCompound().getBiocycUniqueId())){
					compoundsEqual = true;
				}
			}
		}

		if (reactionsEqual == true && compoundsEqual == true){
			equal = true;
		}
		//3- compare compounds sides
		if(this.hasSide() && rVC.hasSide()) {
			if(!this.getSide().equals(rVC.getSide())){
				equal = false;
			}
		}
		// Two links with no compound, reaction or side are equal, whatever the earlier steps
		// decided.
		if(rVC.isEmpty() == true && this.isEmpty() == true){
			equal = true;
		}
		return equal;
	}
	
	/**
	 * Uses only the reaction identifier, since equals may match compounds by KEGG id or by BioCyc
	 * id and may ignore a missing side, so those fields cannot be hashed consistently.
	 */
	public int hashCode(){
		int hash = 17;
		int varCode = 0;
		if(this.hasReaction()){
			String reactionIdentifier = this.getReactionIdentifier();
			if(reactionIdentifier != null){
				varCode += reactionIdentifier.hashCode();
			}
		}
		// With no reaction, or a null identifier, the result is 31*17 + 0 = 527.
		hash = 31*hash + varCode;
		return hash;						 
	}

	public String toString(){
		String reactionVersusComoundString = "";
		String tab = "\t";
		// These getters dereference the compound and the reaction, so both must be set before
		// printing.
		reactionVersusComoundString += "Compound unid:" +tab+ this.getCompoundUnid() + "\n";
		reactionVersusComoundString += "Compound kegg id:" +tab+ this.getCompoundKeggId() + "\n";
		reactionVersusComoundString += "Reaction unid:" +tab+ this.getReactionUnid() + "\n";
		reactionVersusComoundString += "Side:" +tab+ this.getSide() + "\n";

		return reactionVersusComoundString;
	}
}
