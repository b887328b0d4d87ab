package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link pathway} on an OWL individual (read from a model or built in memory).
 */
public class Defaultpathway extends DefaultOWLIndividual implements pathway {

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

	public Set getPATHWAY_COMPONENTS() {
		return getPropertyValues("PATHWAY_COMPONENTS");
	}

	public void setPATHWAY_COMPONENTS(Set values) {
		setPropertyValues("PATHWAY_COMPONENTS", values);
	}

	public boolean hasPATHWAY_COMPONENTS() {
		return hasPropertyValue("PATHWAY_COMPONENTS");
	}

	public bioSource getORGANISM() {
		return (bioSource) getPropertyValue("ORGANISM");
	}

	public void setORGANISM(bioSource value) {
		setPropertyValue("ORGANISM", value);
	}

	public boolean hasORGANISM() {
		return hasPropertyValue("ORGANISM");
	}
}
