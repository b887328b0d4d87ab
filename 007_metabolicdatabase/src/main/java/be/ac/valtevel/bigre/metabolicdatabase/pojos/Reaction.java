/*
 * Holds one reaction record: KEGG and BioCyc ids, plus sets linking it to databases, organisms, EC
 * numbers, polypeptides, pathway steps, subreactions and compounds, on top of the name, synonyms
 * and equation kept by Transformation. The id setters record whether a non-empty value was given,
 * and isEmpty, equals, clone and hashCode work from those flags. Identity rests on the ids: equals
 * prefers the KEGG id, falls back to the BioCyc id, and treats two records with no id and no name
 * as equal. Compound links are stored as ReactionVersusCompound objects, which pick the same two
 * ids to tell reactions apart.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

/*
 * Chemical reactions, whose inputs and outputs are the materials of interest within a living cell.
 */
public class Reaction extends Transformation{
	private String keggId;
	private String biocycUniqueId;
	/**
	 * Both flags start false and turn true only when their setter receives a non-null, non-empty
	 * id.
	 */
	private boolean _hasKeggId = false;
	private boolean _hasBiocycUniqueId = false;
	private Set<Database> databases;
	private Set<Organism> organisms;
	private Set<Ecnumber> ecnumbers;
	private Set<Bioentity> polypeptides;
	private Set<Transformation> pathwaySteps;
	private Set<ReactionVersusSubreaction> reactionVersusSubreaction;
	private Set<ReactionVersusCompound> reactionVersusCompound;
	
	/**
	 * Every set starts empty so that clone, which calls isEmpty on each set, can run on a reaction
	 * built this way; the type is fixed to REACTION.
	 */
	public Reaction(){
		
		this.setDatabases(new HashSet<Database>());
		this.setEcnumbers(new HashSet<Ecnumber>());
		this.setOrganisms(new HashSet<Organism>());
		this.setPathwaySteps(new HashSet<Transformation>());
		this.setPolypeptides(new HashSet<Bioentity>());
		this.setReactionVersusCompound(new HashSet<ReactionVersusCompound>());
		this.setReactionVersusSubreaction(new HashSet<ReactionVersusSubreaction>());
		this.setTransformationType("REACTION");
	}

	public Reaction(int unid, String transformationType, String name, String synonyms, String equation,String keggId,
					String biocycUniqueId, Set<Database> databases, Set<Organism> organisms, Set<Ecnumber> ecnumbers,
					Set<Bioentity> polypeptides, Set<ReactionVersusCompound> reactionVersusCompound,
					Set<Transformation> pathwaySteps, Set<ReactionVersusSubreaction> subreactions){
		// Unlike the no-argument constructor, the type string comes from the caller rather than
		// being fixed to REACTION. The seven sets are stored as given, so they may be null and are
		// shared with the caller.
		super(unid, transformationType, name, synonyms, equation);
		this.setKeggId(keggId);
		this.setBiocycUniqueId(biocycUniqueId);
		this.databases = databases;
		this.organisms = organisms;
		this.ecnumbers = ecnumbers;
		this.polypeptides = polypeptides;
		this.reactionVersusCompound = reactionVersusCompound;
		this.pathwaySteps = pathwaySteps;
		this.reactionVersusSubreaction = subreactions;
	}	
	
	public boolean isEmpty() {
		// The equation is not part of this test: a reaction with only an equation still counts as
		// empty.
		if(this.hasBiocycUniqueId() || this.hasKeggId() || this.hasName()){
			return false;
		}
		return true;
	}
	
	public String getKeggId() {
		return keggId;
	}
	
	public void setKeggId(String keggId) {
		this.keggId = keggId;
		if (keggId != null && !keggId.isEmpty()){
			this._hasKeggId = true;
		}
	}

	public boolean hasKeggId() {
		return this._hasKeggId;
	}

	public String getBiocycUniqueId() {
		return biocycUniqueId;
	}
	
	public void setBiocycUniqueId(String biocycUniqueId) {
		this.biocycUniqueId = biocycUniqueId;
		if (biocycUniqueId != null && !biocycUniqueId.isEmpty()){
			this._hasBiocycUniqueId = true;
		}
	}

	public boolean hasBiocycUniqueId() {
		return this._hasBiocycUniqueId;
	}

	public Set<Database> getDatabases() {
		return databases;
	}

	public void setDatabases(Set<Database> databases) {
		this.databases = databases;
	}

	public Set<Organism> getOrganisms() {
		return organisms;
	}

	public void setOrganisms(Set<Organism> organisms) {
		this.organisms = organisms;
	}

	public Set<Ecnumber> getEcnumbers() {
		return ecnumbers;
	}

	public void setEcnumbers(Set<Ecnumber> ecnumbers) {
		this.ecnumbers = ecnumbers;
	}

	public Set<Bioentity> getPolypeptides() {
		return polypeptides;
	}

	public void setPolypeptides(Set<Bioentity> bioentities) {
		this.polypeptides = bioentities;
	}

	public Set<ReactionVersusCompound> getReactionVersusCompound() {
		return reactionVersusCompound;
	}

	public void setReactionVersusCompound(Set<ReactionVersusCompound> reactionVersusCompound) {
		this.reactionVersusCompound = reactionVersusCompound;
	}

	public Set<Transformation> getPathwaySteps() {
		return pathwaySteps;
	}

	public void setPathwaySteps(Set<Transformation> pathwaySteps) {
		this.pathwaySteps = pathwaySteps;
	}

	public void setReactionVersusSubreaction(Set<ReactionVersusSubreaction> reactionVersusSubreaction) {
		this.reactionVersusSubreaction = reactionVersusSubreaction;
	}

	public Set<ReactionVersusSubreaction> getReactionVersusSubreaction() {
		return reactionVersusSubreaction;
	}

	/**
	 * The copy starts from the no-argument constructor, so its type is REACTION whatever this
	 * object's type is. Non-empty sets are handed over by reference and end up shared with the
	 * original.
	 */
	public Reaction clone(){
		Reaction reaction = new Reaction();
		if(this.hasName())
			reaction.setName(this.getName());
		if(this.hasSynonyms())
			reaction.setSynonyms(this.getSynonyms());
		if(this.hasKeggId())
			reaction.setKeggId(this.getKeggId());
		if(this.hasBiocycUniqueId())
			reaction.setBiocycUniqueId(this.getBiocycUniqueId());
		if(this.hasEquation())
			reaction.setEquation(this.getEquation());
		if(!this.getEcnumbers().isEmpty())
			reaction.setEcnumbers(this.getEcnumbers());
		if(!this.getOrganisms().isEmpty())
			reaction.setOrganisms(this.getOrganisms());
		if(!this.getPathwaySteps().isEmpty())
			reaction.setPathwaySteps(this.getPathwaySteps());
		if(!this.getPolypeptides().isEmpty())
			reaction.setPolypeptides(this.getPolypeptides());
		if(!this.getDatabases().isEmpty())
			reaction.setDatabases(this.getDatabases());
		if(!this.getReactionVersusSubreaction().isEmpty())
			reaction.setReactionVersusSubreaction(this.getReactionVersusSubreaction());
		if(!this.getReactionVersusCompound().isEmpty())
			reaction.setReactionVersusCompound(this.getReactionVersusCompound());
		return reaction;
	}

	public boolean equals(Object other){
		if ( this == other ) return true;
		if ( other == null || other.getClass() != this.getClass() )  return false;
		Reaction reaction = (Reaction) other;
		// KEGG ids win when both records have one and are compared ignoring case, so R00001 equals
		// r00001 even if the BioCyc ids differ. BioCyc ids are compared case-sensitively and only
		// when at least one record lacks a KEGG id.
		if(reaction.hasKeggId() && this.hasKeggId()){
			if(reaction.getKeggId().equalsIgnoreCase(this.getKeggId())){
				return true;
			}
			else{
				return false;
			}
		}else if(reaction.hasBiocycUniqueId() && this.hasBiocycUniqueId()){
			if(reaction.getBiocycUniqueId().equals(this.getBiocycUniqueId())){
				return true;
			}
			else{
				return false;
			}
		}else if(this.isEmpty() && reaction.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Hashes the BioCyc id followed by the KEGG id in lower case (as equals compares it), each only
	 * if set. With neither set it hashes "", giving 31*7 + 0 = 217.
	 */
	public int hashCode(){
		int hash = 7;
		int varCode = 0;
		String concatFieldsString = "";
		if(this.hasBiocycUniqueId()){
			concatFieldsString += this.getBiocycUniqueId();
		}
		if(this.hasKeggId()){
			concatFieldsString += this.getKeggId().toLowerCase();
		}
		// For BioCyc id RXN-1 and KEGG id R1 the hashed string is RXN-1r1.
		varCode = concatFieldsString.hashCode();
		hash = 31*hash + varCode;
		return hash;
	}
	
	public String toString(){
		String reactionString = "";
		String tab = "\t";
		// Unlike Polypeptide.toString, every line is written even when its field is unset, so a
		// missing value appears as the text null.
		reactionString += "Name:" +tab+this.getName() + "\n";
		reactionString += "Synonyms:" +tab+this.getSynonyms() + "\n";
		reactionString += "Equation:" +tab+this.getEquation() + "\n";
		reactionString += "Kegg id:" +tab+this.getKeggId() + "\n";
		reactionString += "Biocyc id:" +tab+this.getBiocycUniqueId() + "\n";
		return reactionString;
	}
}
