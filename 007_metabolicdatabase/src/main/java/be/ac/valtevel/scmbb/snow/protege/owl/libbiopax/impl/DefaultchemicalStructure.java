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

	public String getSTRUCTURE_DATA() {
		return (String) getPropertyValue("STRUCTURE_DATA");
	}
}
