/*
 * Organism is a bean for one organism row plus four association sets (reactions, genes, pathways,
 * databases). The text setters store each value and set a presence flag when the value is non-null
 * and non-empty. isEmpty, clone, equals and hashCode read those flags rather than the fields. Two
 * organisms are equal when both have names that match ignoring case, or when both are empty, and
 * hashCode is built to agree with that.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Java bean of the <i>organism</i> table.<br>
 * Also contains also the additional fields for listing:<br>
 * {@code reactions}, a set of all the reactions which are catalyzed by the organism ; <br>
 * {@code genes}, a set of all the genes of the organism ; <br> 
 * {@code pathways} , a set of all the pathways present in the organism's metabolism ; <br>
 * {@code databases}, a set of all the databases which refer to this organism ;
 * 
 * */

public class Organism implements Serializable {
	private int unid;
	private String name;
	private String synonyms;
	private String taxonomicClassification;
	/**
	 * The flags start false. setName recomputes its flag on every call, while the synonym and
	 * taxonomy setters only ever raise theirs, so a later null or empty value leaves those two
	 * flags true.
	 */
	private boolean _hasName = false;
	private boolean _hasSynonyms = false;
	private boolean _hasTaxoClass = false;

	/**
	 * The sets start empty rather than null because clone calls isEmpty on each one; the full
	 * constructor stores the caller's sets as given, so those must not be null either.
	 */
	private Set<Transformation>	reactions	= new HashSet<Transformation>(0);
	private Set<Bioentity>		genes		= new HashSet<Bioentity>(0);
	private Set<Pathway>		pathways	= new HashSet<Pathway>(0);
	private Set<Database>		databases	= new HashSet<Database>(0);

	public Organism() {}

	public Organism(int unid) {
		this.unid = unid;
	}

	public Organism(int unid, String name, String synonyms,	String taxonomicClassification,
			Set<Transformation> reactions, Set<Bioentity> genes, Set<Pathway> pathways, Set<Database> databases) {

		this.unid			= unid;
		// Going through the setters instead of assigning the fields keeps the presence flags in
		// step with the passed values.
		this.setName(name);
		this.setSynonyms(synonyms);
		this.setTaxonomicClassification(taxonomicClassification);

		this.reactions		= reactions;
		this.genes			= genes;
		this.pathways		= pathways;
		this.databases 		= databases;
	}
	
	/**
	 * Only the three text flags count here, so an organism holding genes or pathways but no name,
	 * synonyms or taxonomy is still empty.
	 */
	public boolean isEmpty () {
		if (!this.hasName() && 
				!this.hasTaxonomicClassification() &&
				!this.hasSynonyms())
			return true;
		else
			return false;
	}

	public int getUnid() {
		return unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		_hasName = (name != null && !name.isEmpty());
	}
	
	public boolean hasName () {
		return _hasName;
	}
	
	public String getSynonyms() {
		return synonyms;
	}
	
	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
		if (synonyms != null && !synonyms.isEmpty()) {
			_hasSynonyms = true;
		}
	}
	
	public boolean hasSynonyms () {
		return _hasSynonyms;
	}

	public String getTaxonomicClassification() {
		return taxonomicClassification;
	}
	
	public void setTaxonomicClassification(String taxonomicClassification) {
		this.taxonomicClassification = taxonomicClassification;
		if (taxonomicClassification != null && !taxonomicClassification.isEmpty()) {
			_hasTaxoClass = true;
		}
	}
	
	public boolean hasTaxonomicClassification () {
		return _hasTaxoClass;
	}

	public Set<Transformation> getReactions() {
		return this.reactions;
	}

	public void setReactions(Set<Transformation> reactions) {
		this.reactions = reactions;
	}

	public Set<Bioentity> getGenes() {
		return this.genes;
	}

	public void setGenes(Set<Bioentity> genes) {
		this.genes = genes;
	}

	public Set<Pathway> getPathways() {
		return this.pathways;
	}
	
	public void setPathways(Set<Pathway> pathways) {
		this.pathways = pathways;
	}

	public void setDatabases(Set<Database> databases) {
		this.databases = databases;
	}
	
	public Set<Database> getDatabases() {
		return this.databases;
	}

	/** Returns a new Organism with the filled fields copied;
	 * non-empty association sets are shared by reference.
	 *  */
	@Override
	public Organism clone () {
		// The unid is not copied, so the copy keeps the default unid of 0.
		Organism org = new Organism ();
		if (hasName()) {
			org.setName(this.getName());
		}
		if (hasSynonyms()) {
			org.setSynonyms(this.getSynonyms());
		}
		if (hasTaxonomicClassification()) {
			org.setTaxonomicClassification(this.getTaxonomicClassification());
		}
		if (!getGenes().isEmpty()) {
			org.setGenes(this.getGenes());
		}
		if (!getReactions().isEmpty()) {
			org.setReactions(this.getReactions());
		}
		if (!getPathways().isEmpty()) {
			org.setPathways(this.getPathways());
		}
		if (!getDatabases().isEmpty()) {
			org.setDatabases(this.getDatabases());
		}

		return org;
	}
	
	@Override
	public boolean equals(Object other) {
		if ((this == other)) return true;
		// Requiring the exact same class means an instance of any subclass never equals a plain
		// Organism, and the reverse holds too.
		if ((other == null) || !(other.getClass() == this.getClass())) return false;
		
		Organism org = (Organism) other;
		// Only the names are compared, ignoring case, so "E. coli" equals "e. coli" whatever the
		// synonyms and taxonomy are. When only one side has a name, the check falls through to
		// isEmpty, which fails because the named side is not empty.
		if (org.hasName() && hasName()) {
			if (org.getName().toLowerCase().equals(this.getName().toLowerCase())) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (this.isEmpty() && org.isEmpty())
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		// An unnamed organism hashes to 31 * 29 + "".hashCode() = 899. Equal organisms hash the
		// same because they share a lowercased name, or because neither has a name.
		int hash = 29;
		int varCode = 0;
		String contentFieldsString = "";
		// lower case, as equals compares names case-insensitively
		if (this.hasName())
			contentFieldsString += this.getName().toLowerCase();
		varCode += contentFieldsString.hashCode();
		hash = 31 * hash + varCode;
		return hash;
	}	

	@Override
	public String toString() {
		String orgString = "";
		String tab = "\t";
		// The getters return the raw fields, so unset fields print as "null".
		orgString += "Name:" + tab + this.getName() + "\n";
		orgString += "Synonyms:" + tab + this.getSynonyms() + "\n";
		orgString += "Taxonomic classification:" + tab + this.getTaxonomicClassification() + "\n";
		return orgString;
	}
}
