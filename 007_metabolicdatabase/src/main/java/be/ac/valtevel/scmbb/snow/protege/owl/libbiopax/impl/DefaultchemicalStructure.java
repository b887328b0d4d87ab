package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

/**
 * Implementation of {@link chemicalStructure} on an OWL individual (read from a model or built in memory).
 */
public class DefaultchemicalStructure extends DefaultOWLIndividual implements chemicalStructure {

	public String getSTRUCTURE_FORMAT() {
		return (String) getPropertyValue("STRUCTURE_FORMAT");
	}

	public void setSTRUCTURE_FORMAT(String value) {
		setPropertyValue("STRUCTURE_FORMAT", value);
	}

	public boolean hasSTRUCTURE_FORMAT() {
		return hasPropertyValue("STRUCTURE_FORMAT");
	}

	public String getSTRUCTURE_DATA() {
		return (String) getPropertyValue("STRUCTURE_DATA");
	}

	public void setSTRUCTURE_DATA(String value) {
		setPropertyValue("STRUCTURE_DATA", value);
	}

	public boolean hasSTRUCTURE_DATA() {
		return hasPropertyValue("STRUCTURE_DATA");
	}
}
