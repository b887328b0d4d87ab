package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.util.HashSet;
import java.util.Set;

/**
 * Java bean of the <i>gene</i> table.<br>
 * A Gene is also a Bioentity.<br>
 * Three other fields are added :<br>
 * {@code polypeptides}, a set of all polypeptides which are encoded by this gene ;<br>
 * {@code databases}, a set of all databases which refer to this gene ;<br>
 * {@code organisms}, a set of the organisms associated to this gene.
 * 
 **/

public class Gene extends Bioentity {	
	private String ncbiGeneId;
	private String organismSpecificDbId;
	
	/**
	 * These flags start false and only the setters change them, setting them true when given a
	 * non-null, non-empty value; the NCBI setter sets its flag false otherwise. isEmpty, clone,
	 * equals and hashCode read the flags, not the
	 * fields.
	 */
	private boolean _hasNCBIGeneId = false;
	private boolean _hasOrgSpecificDBId = false;

	private Set<Bioentity>	polypeptides	= new HashSet<Bioentity> (0);	
	private Set<Database>	databases		= new HashSet<Database>(0);	
	private Set<Organism>	organisms		= new HashSet<Organism>(0);	

	/**
	 * The no-arg constructor fixes the type to "GENE". The full constructor takes the type from
	 * its argument instead.
	 */
	public Gene() {
		super.setBioentityType("GENE");
	}

	public Gene(int unid, String bioentityType,	String name, String synonyms, String ncbiGeneId, 
				String organismSpecificDbId, Set<Database> databases, Set<Bioentity> polypeptidesForGeneUnid, 
				Set<Organism> organisms) {

		super(unid, bioentityType, name, synonyms);
		this.setNcbiGeneId(ncbiGeneId);
		this.setOrganismSpecificDbId(organismSpecificDbId);

		// The caller's sets are stored by reference, not copied. A null set here makes isEmpty or
		// clone throw NullPointerException when they call isEmpty() on it.
		this.databases		= databases;
		this.polypeptides	= polypeptidesForGeneUnid;
		this.organisms		= organisms;
	}

	/**
	 * Polypeptides, synonyms and the parent/child links are not checked, so a gene that holds only
	 * those counts as empty.
	 */
	public boolean isEmpty () {
		if (!this.hasNcbiGeneId() && 
				!this.hasOrganismSpecificDbId() &&
				!this.hasName() &&
				this.getDatabases().isEmpty() &&
				this.getOrganisms().isEmpty())
			return true;
		else
			return false;
	}
	
	
	public String getNcbiGeneId() {
		return this.ncbiGeneId;
	}

	public void setNcbiGeneId(String ncbiGeneId) {
		this.ncbiGeneId = ncbiGeneId;
		_hasNCBIGeneId = (ncbiGeneId != null && !ncbiGeneId.isEmpty());
	}
	
	public boolean hasNcbiGeneId () {
		return _hasNCBIGeneId;
	}

	public String getOrganismSpecificDbId() {
		return this.organismSpecificDbId;
	}

	public void setOrganismSpecificDbId(String organismSpecificDbId) {
		this.organismSpecificDbId = organismSpecificDbId;
		if (organismSpecificDbId != null && !organismSpecificDbId.isEmpty()) {
			_hasOrgSpecificDBId = true ;
		}
	}
	
	public boolean hasOrganismSpecificDbId () {
		return _hasOrgSpecificDBId;
	}

	public Set<Bioentity> getPolypeptides() {
		return this.polypeptides;
	}

	public void setPolypeptides(Set<Bioentity> polypeptidesForGeneUnid) {
		this.polypeptides =polypeptidesForGeneUnid;
	}

	public Set<Database> getDatabases() {
		return this.databases;
	}

	public void setDatabases(Set<Database> databases) {
		this.databases = databases;
	}

	public Set<Organism> getOrganisms() {
		return this.organisms;
	}

	public void setOrganisms(Set<Organism> organisms) {
		this.organisms = organisms;
	}
	
	
	/** Returns a new Gene with the filled fields copied;
	 * non-empty association sets are shared by reference.
	 *  */
	@Override
	public Gene clone () {
		// The copy gets its type from new Gene(), so it is always "GENE", whatever this gene's
		// type is.
		Gene gene = new Gene();
		if (hasName()) {
			gene.setName(this.getName());
		}
		if (hasSynonyms()) {
			gene.setSynonyms(this.getSynonyms());
		}
		if (hasNcbiGeneId()) {
			gene.setNcbiGeneId(this.getNcbiGeneId());
		}
		if (hasOrganismSpecificDbId()) {
			gene.setOrganismSpecificDbId(this.getOrganismSpecificDbId());
		}
		if (!getChildBioentities().isEmpty()) {
			gene.setChildBioentities(this.getChildBioentities());
		}
		if (!getParentBioentities().isEmpty()) {
			gene.setParentBioentities(this.getParentBioentities());
		}
		if (!getPolypeptides().isEmpty()) {
			gene.setPolypeptides(this.getPolypeptides());
		}
		if (!getOrganisms().isEmpty()) {
			gene.setOrganisms(this.getOrganisms());
		}
		if (!getDatabases().isEmpty()) {
			gene.setDatabases(this.getDatabases());
		}
		return gene;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other)) return true;
		if ((other == null) || !(other.getClass() == this.getClass())) return false;
		
		Gene gene = (Gene) other;
		// The first id kind that both genes carry decides equality. The NCBI id wins, then the
		// organism-specific id. Names are never compared. Genes with no id kind in common are
		// equal only when both are empty.
		if (this.hasNcbiGeneId() && gene.hasNcbiGeneId()) {
			if (this.getNcbiGeneId().equals(gene.getNcbiGeneId()))
				return true;
			else return false;
		}
		else if (this.hasOrganismSpecificDbId() && 
				gene.hasOrganismSpecificDbId()) {
			if (this.getOrganismSpecificDbId().equals(gene.getOrganismSpecificDbId()))
				return true;
			else return false;
		}
		else if (this.isEmpty() && gene.isEmpty()) {
			return true;
		}
		else
			return false;
	}

	@Override
	public int hashCode() {
		// The hash uses the NCBI id when present, else the organism-specific id. For example, ids
		// "A" and "B" give 31 * 13 + "A".hashCode(). A gene with no ids hashes to 403.
		int hash = 13;
		int varCode = 0;
		String concatFieldsString = "";
		// NB: not using getId() because the hashcode should be the same for every element of the same Objecttype whose fields have the same value
		if (hasNcbiGeneId()) {
			concatFieldsString = (concatFieldsString + this.getNcbiGeneId());
		}
		else if (hasOrganismSpecificDbId()) {
			concatFieldsString = (concatFieldsString + this.getOrganismSpecificDbId());
		}
		varCode += concatFieldsString.hashCode();
		hash = 31 * hash + varCode;
		return hash;
	}	
	
	@Override
	public String toString() {
		String geneString = "";
		String tab = "\t";

		geneString += "Name:" + tab + this.getName() + "\n";
		geneString += "Synonyms:" + tab + this.getSynonyms() + "\n";
		geneString += "NCBI gene id:" + tab + this.getNcbiGeneId() + "\n";
		geneString += "other organism-specific gene id:" + tab + this.getOrganismSpecificDbId() + "\n";
		return geneString;
	}

}
