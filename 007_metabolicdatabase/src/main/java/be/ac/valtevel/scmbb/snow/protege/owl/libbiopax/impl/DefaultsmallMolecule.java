package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link smallMolecule} on an OWL individual (read from a model or built in memory).
 */
public class DefaultsmallMolecule extends DefaultphysicalEntity implements smallMolecule {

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
}
