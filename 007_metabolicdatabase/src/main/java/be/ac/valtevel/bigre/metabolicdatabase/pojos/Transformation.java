/*
 * Holds the shared columns of reactions, subreactions and pathway steps. Name, synonyms and
 * equation each carry a has-flag that their setters maintain. The full constructor goes through
 * those setters, so the flags match its arguments. unid and transformationType are plain fields.
 */
package be.ac.valtevel.bigre.metabolicdatabase.pojos;

import java.io.Serializable;

/**
 * Java bean of the <i>transformation</i> table, the common root of reactions, subreactions and
 * pathway steps (told apart by {@code transformationType}: REACTION, SUBREACTION, PATHWAYSTEP).
 */
public class Transformation implements Serializable {
	private int unid;
	private String transformationType;
	private String name;
	private String synonyms;
	private String equation;
	/**
	 * These flags become true when the matching setter receives a non-null, non-empty string.
	 */
	private boolean _hasName = false;
	private boolean _hasSynonyms = false;
	private boolean _hasEquation = false;

	public Transformation() {
	}

	public Transformation(int unid, String transformationType, String name, String synonyms, String equation) {
		this.unid = unid;
		this.transformationType = transformationType;
		// Going through the setters rather than assigning directly keeps the has-flags consistent
		// with the constructor arguments.
		setName(name);
		setSynonyms(synonyms);
		setEquation(equation);
	}

	public int getUnid() {
		return this.unid;
	}

	public void setUnid(int unid) {
		this.unid = unid;
	}

	public String getTransformationType() {
		return this.transformationType;
	}

	public void setTransformationType(String transformationType) {
		this.transformationType = transformationType;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
		// For example, setName("") stores the empty string but leaves hasName as it was.
		if (name != null && !name.isEmpty()) {
			_hasName = true;
		}
	}

	public boolean hasName() {
		return _hasName;
	}

	public String getSynonyms() {
		return this.synonyms;
	}

	public void setSynonyms(String synonyms) {
		this.synonyms = synonyms;
		// This follows the same rule as setName.
		if (synonyms != null && !synonyms.isEmpty()) {
			_hasSynonyms = true;
		}
	}

	public boolean hasSynonyms() {
		return _hasSynonyms;
	}

	public String getEquation() {
		return this.equation;
	}

	public void setEquation(String equation) {
		this.equation = equation;
		// This follows the same rule as setName.
		if (equation != null && !equation.isEmpty()) {
			_hasEquation = true;
		}
	}

	public boolean hasEquation() {
		return _hasEquation;
	}

	public String toString() {
		// Synonyms and unid are left out.
		return "Type:\t" + this.getTransformationType() + "\nName:\t" + this.getName() + "\nEquation:\t" + this.getEquation() + "\n";
	}
}
