package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link smallMolecule} on an OWL individual (read from a model or built in memory).
 */
public class DefaultsmallMolecule extends DefaultOWLIndividual implements smallMolecule {

	public String getNAME() {
		return (String) getPropertyValue("NAME");
	}

	public void setNAME(String value) {
		setPropertyValue("NAME", value);
	}

	public boolean hasNAME() {
		return hasPropertyValue("NAME");
	}

	public Set getSYNONYMS() {
		return getPropertyValues("SYNONYMS");
	}

	public void setSYNONYMS(Set values) {
		setPropertyValues("SYNONYMS", values);
	}

	public boolean hasSYNONYMS() {
		return hasPropertyValue("SYNONYMS");
	}

	public Set getXREF() {
		return getPropertyValues("XREF");
	}

	public void setXREF(Set values) {
		setPropertyValues("XREF", values);
	}

	public boolean hasXREF() {
		return hasPropertyValue("XREF");
	}

	public Set getDATA_SOURCE() {
		return getPropertyValues("DATA_SOURCE");
	}

	public void setDATA_SOURCE(Set values) {
		setPropertyValues("DATA_SOURCE", values);
	}

	public boolean hasDATA_SOURCE() {
		return hasPropertyValue("DATA_SOURCE");
	}

	public String getCHEMICAL_FORMULA() {
		return (String) getPropertyValue("CHEMICAL_FORMULA");
	}

	public void setCHEMICAL_FORMULA(String value) {
		setPropertyValue("CHEMICAL_FORMULA", value);
	}

	public boolean hasCHEMICAL_FORMULA() {
		return hasPropertyValue("CHEMICAL_FORMULA");
	}

	public Set getSTRUCTURE() {
		return getPropertyValues("STRUCTURE");
	}

	public void setSTRUCTURE(Set values) {
		setPropertyValues("STRUCTURE", values);
	}

	public boolean hasSTRUCTURE() {
		return hasPropertyValue("STRUCTURE");
	}
}
