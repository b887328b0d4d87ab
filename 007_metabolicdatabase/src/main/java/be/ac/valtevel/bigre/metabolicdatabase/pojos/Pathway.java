package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Java bean of the <i>pathway</i> table.<br>
 * Also contains also the additional fields for listing:<br>
 * {@code pathwaySteps}, a set of all the pathway steps which make up the pathway ;<br>
 * {@code databases}, a set of all the databases which refer to this pathway ;<br>
 * {@code organisms}, a set of all the organisms in which the pathway exists.
 * 
 */
public class Pathway implements Serializable {
	private int		unid;
	private String	name;
	private String	synonyms;
	/**
	 * These flags start false and only the setters change them, setting them true when given a
	 * non-null, non-empty value.
	 */
	private boolean	_hasName;
	private boolean	_hasSynonyms;

	private Set<Transformation>	pathwaySteps	= new HashSet<Transformation>(0);		
	private Set<Database>		databases		= new HashSet<Database>(0);		
	private Set<Organism>		organisms		= new HashSet<Organism>(0);
	
	public Pathway() {}

	public Pathway(int unid) {
		this.unid = unid;
	}

	public Pathway(int unid, String name, String synonyms, Set<Transformation> pathwaySteps, 
				Set<Database> databases, Set<Organism> organisms) {

		this.unid			= unid;
		this.setName(name);
		this.setSynonyms(synonyms);
		this.pathwaySteps	= pathwaySteps;
		this.databases		= databases;
		this.organisms		= organisms;
	}

	/**
	 * A pathway with no name but with steps is not empty. Databases, organisms and synonyms are
	 * ignored.
	 */
	public boolean isEmpty () {
		if (!this.hasName() && 
				this.getPathwaySteps().isEmpty())
			return true;
		else
			return false;
	}
	
	public int getUnid() {
		return this.unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		if (name != null && !name.isEmpty()) {
			this._hasName = true;
		}
	}

	public boolean hasName () {
		return this._hasName;
	}

	public String getSynonyms() {
		return this.synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
		if (synonyms != null && !synonyms.isEmpty()) {
			this._hasSynonyms = true;
		}
	}

	public boolean hasSynonyms () {
		return this._hasSynonyms;
	}


	public Set<Transformation> getPathwaySteps() {
		return this.pathwaySteps;
	}

	public void setPathwaySteps(Set<Transformation> pathwaySteps) {
		this.pathwaySteps = pathwaySteps;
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


	/** Returns a new Pathway with the filled fields copied;
	 * non-empty association sets are shared by reference.
	 *  */
	@Override
	public Pathway clone () {
		// The unid is not copied, so the copy starts with unid 0.
		Pathway pathway = new Pathway ();;

		if (this.hasName()) {
			pathway.setName(this.getName());
		}
		if (hasSynonyms()) {
			pathway.setSynonyms(this.getSynonyms());
		}

		if (!this.getDatabases().isEmpty()) {
			pathway.setDatabases(this.getDatabases());
		}
		if (!this.getOrganisms().isEmpty ()) {
			pathway.setOrganisms(this.getOrganisms());
		}
		if (!this.getPathwaySteps().isEmpty()) {
			pathway.setPathwaySteps(this.getPathwaySteps());
		}

		return pathway;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other)) return true;
		if ((other == null) || !(other.getClass() == this.getClass())) return false;


		Pathway way = (Pathway) other;
		// Only the case-insensitive name decides equality. Any two unnamed pathways are equal,
		// even with different steps, because isEmpty is not used here.
		if (way.hasName() && this.hasName()) {
			if (way.getName().toLowerCase().equals(this.getName().toLowerCase())) {
				return true;
			}
			else {
				return false;
			}
		}
		else if (!way.hasName() && !this.hasName()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The lower-cased name alone gives the hash. Unnamed pathways all hash to 31 * 37 = 1147.
		int hash = 37; 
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
		String pathwayString = "";
		String tab = "\t";

		pathwayString += "Name:" + tab + this.getName() + "\n";
		pathwayString += "Synonyms:" + tab + this.getSynonyms() + "\n";
		return pathwayString;
	}

}
