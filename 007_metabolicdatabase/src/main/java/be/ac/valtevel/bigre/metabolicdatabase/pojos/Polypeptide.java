/*
 * Holds one polypeptide record: its UniProt id and amino-acid sequence, plus the reactions,
 * pathway steps, genes and EC numbers linked to it, on top of the name, synonyms and type kept by
 * Bioentity. The id and sequence setters also record whether a non-empty value was given. isEmpty,
 * equals, clone and toString read those flags instead of testing the strings again. equals treats
 * two records as the same protein when their UniProt ids match or, failing that, their sequences
 * match, which is why hashCode returns one constant for every instance.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

/**
 * A polypeptide, a chain of amino acids, identified by its UniProt id or its sequence.
 */
public class Polypeptide extends Bioentity{
	private String uniprotId;
	private String sequence;
	/**
	 * Starts false and becomes true only when setUniprotId receives a non-null, non-empty id;
	 * hasUniprotId reads it.
	 */
	private boolean hasUniprotId;
	private boolean hasSequence;
	/**
	 * The four link sets start as empty sets in the no-argument constructor, but the full
	 * constructor stores whatever the caller passes, null included.
	 */
	private Set<Transformation> reactions;
	private Set<Transformation> pathwaySteps;
	private Set<Bioentity> genes;
	private Set<Ecnumber> ecnumbers;
	
	public Polypeptide(){

		this.setBioentityType("POLYPEPTIDE");
		//Initialize the set to empty sets in order to be able to use them after even if they were not filled
		this.setReactions(new HashSet<Transformation>());
		this.setEcnumbers(new HashSet<Ecnumber>());
		this.setGenes(new HashSet<Bioentity>());
		this.setPathwaySteps(new HashSet<Transformation>());
	}
	
	public Polypeptide(int unid, String bioentityType, String name, String synonyms, String uniprotId, String sequence, 
			Set<Bioentity> genes, Set<Transformation> reactions, Set<Ecnumber> ecnumbers, Set<Transformation> pathwaySteps	){
		// Id and sequence go through their setters so the presence flags are computed; the four
		// sets are stored as given, not copied, so the caller and this object share them.
		super(unid, bioentityType, name, synonyms);
		this.setUniprotId(uniprotId);
		this.setSequence(sequence);
		this.reactions = reactions;
		this.genes = genes;
		this.ecnumbers = ecnumbers;
		this.pathwaySteps = pathwaySteps;
	}

	public boolean isEmpty() {
		// Counts as empty when none of sequence, UniProt id or name is set; synonyms and the
		// linked sets play no part.
		if(this.hasSequence() || this.hasUniprotId() || this.hasName()){
			return false;
		}
		return true;
	}
	
	public String getUniprotId() {
		return uniprotId;
	}
	
	public void setUniprotId(String uniprotId) {
		this.uniprotId = uniprotId;
		if (uniprotId != null && !uniprotId.isEmpty()){
			this.hasUniprotId = true;
		}
	}
	
	public boolean hasUniprotId() {
		return this.hasUniprotId;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
		if (sequence != null && !sequence.isEmpty()){
			this.hasSequence = true;
		}
	}
	
	public String getSequence() {
		return sequence;
	}
	
	public boolean hasSequence() {
		return this.hasSequence;
	}
	
	public Set<Bioentity> getGenes() {
		return genes;
	}

	public void setGenes(Set<Bioentity> genesForPolypeptideUnid) {
		this.genes = genesForPolypeptideUnid;
	}
	
	public Set<Transformation> getReactions() {
		return reactions;
	}
	
	public void setReactions(Set<Transformation> reactions) {
		this.reactions = reactions;
	}

	public Set<Ecnumber> getEcnumbers() {
		return ecnumbers;
	}
	
	public void setEcnumbers(Set<Ecnumber> ecnumbers) {
		this.ecnumbers = ecnumbers;
	}

	public void setPathwaySteps(Set<Transformation> pathwaySteps) {
		this.pathwaySteps = pathwaySteps;
	}

	public Set<Transformation> getPathwaySteps() {
		return pathwaySteps;
	}
	
	/**
	 * The copy is built with the no-argument constructor, so its type is POLYPEPTIDE and its sets
	 * start empty before the fields are copied. Non-empty sets are handed over by reference, so
	 * the clone and this object share them and a change to one shows in the other.
	 */
	public Polypeptide clone(){
		Polypeptide polypeptide = new Polypeptide();
		if(this.hasName())
			polypeptide.setName(this.getName());
		if(this.hasSynonyms())
			polypeptide.setSynonyms(this.getSynonyms());
		if(this.hasSequence())
			polypeptide.setSequence(this.getSequence());
		if(this.hasUniprotId())
			polypeptide.setUniprotId(this.getUniprotId());
		if(!this.getReactions().isEmpty())
			polypeptide.setReactions(this.getReactions());
		if(!this.getEcnumbers().isEmpty())
			polypeptide.setEcnumbers(this.getEcnumbers());
		if(!this.getGenes().isEmpty())
			polypeptide.setGenes(this.getGenes());
		if(!this.getChildBioentities().isEmpty())
			polypeptide.setChildBioentities(this.getChildBioentities());
		if(!this.getParentBioentities().isEmpty())
			polypeptide.setParentBioentities(this.getParentBioentities());
		if(!this.getPathwaySteps().isEmpty())
			polypeptide.setPathwaySteps(this.getPathwaySteps());
		return polypeptide;
	}

	public boolean equals(Object other){
		if ( this == other ) return true;
		if ( other == null || other.getClass() != this.getClass() ) return false;
		Polypeptide polypeptide = (Polypeptide) other;
		// The UniProt id decides whenever both records have one: with ids P1 and P2 the result is
		// false even if the sequences match. Sequences are consulted only when at least one id is
		// missing, and are compared ignoring case, so ACG equals acg.
		if(this.hasUniprotId() && polypeptide.hasUniprotId()){
			if(this.getUniprotId().equals(polypeptide.getUniprotId())){
				return true;
			}
			else{
				return false;
			}
		}else if(this.hasSequence() && polypeptide.hasSequence()){
			if(this.getSequence().toLowerCase().equals(polypeptide.getSequence().toLowerCase())){
				return true;
			}
			else{
				return false;
			}
		}else if(this.isEmpty() && polypeptide.isEmpty()){
			return true;
		}
		return false;
	}

	/**
	 * Gives 31*3 + 0 = 93 for every polypeptide, because equals can match on the UniProt id alone
	 * or on the sequence alone, so neither field can feed the hash.
	 */
	public int hashCode(){
		int hash = 3;
		int varCode = 0;
		hash = 31*hash + varCode;
		return hash;
	}

	public String toString(){
		String polypeptideString = "";
		String tab = "\t";
		// Only fields that are set are written, each as a label, a tab, the value and a newline;
		// all EC numbers share one line, each followed by a tab.
		if(this.hasName())
			polypeptideString += "Name:" + tab + this.getName() + "\n";
		if(this.hasSynonyms())
			polypeptideString += "Synonyms:" + tab + this.getSynonyms() + "\n";
		if(this.hasUniprotId())
			polypeptideString += "Uniprot id:" +tab+this.getUniprotId() + "\n";
		if(this.hasSequence())
			polypeptideString += "Sequence:" + tab +this.getSequence() + "\n";
		if(!this.getEcnumbers().isEmpty()){
			String ecNumbers = "EC numbers:"+tab;
			for(Ecnumber ecnumber : this.getEcnumbers()){
				ecNumbers += ecnumber.getEcNumber() + tab;
				}
			ecNumbers += "\n";
			polypeptideString += ecNumbers;
		}
		return polypeptideString;
	}
}
