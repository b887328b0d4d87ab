package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

/**
 * Implementation of {@link bioSource} on an OWL individual (read from a model or built in memory).
 */
public class DefaultbioSource extends DefaultOWLIndividual implements bioSource {

	public String getNAME() {
		return (String) getPropertyValue("NAME");
	}

	public void setNAME(String value) {
		setPropertyValue("NAME", value);
	}

	public boolean hasNAME() {
		return hasPropertyValue("NAME");
	}

	public xref getTAXON_XREF() {
		return (xref) getPropertyValue("TAXON_XREF");
	}

	public void setTAXON_XREF(xref value) {
		setPropertyValue("TAXON_XREF", value);
	}

	public boolean hasTAXON_XREF() {
		return hasPropertyValue("TAXON_XREF");
	}
}
