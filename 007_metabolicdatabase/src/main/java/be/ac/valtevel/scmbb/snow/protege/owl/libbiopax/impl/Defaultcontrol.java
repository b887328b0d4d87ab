package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link control} on an OWL individual (read from a model or built in memory).
 */
public class Defaultcontrol extends DefaultOWLIndividual implements control {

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

	public Set getPARTICIPANTS() {
		return getPropertyValues("PARTICIPANTS");
	}

	public void setPARTICIPANTS(Set values) {
		setPropertyValues("PARTICIPANTS", values);
	}

	public boolean hasPARTICIPANTS() {
		return hasPropertyValue("PARTICIPANTS");
	}

	public physicalEntityParticipant getCONTROLLER() {
		return (physicalEntityParticipant) getPropertyValue("CONTROLLER");
	}

	public void setCONTROLLER(physicalEntityParticipant value) {
		setPropertyValue("CONTROLLER", value);
	}

	public boolean hasCONTROLLER() {
		return hasPropertyValue("CONTROLLER");
	}

	public Set getCONTROLLED() {
		return getPropertyValues("CONTROLLED");
	}

	public void setCONTROLLED(Set values) {
		setPropertyValues("CONTROLLED", values);
	}

	public boolean hasCONTROLLED() {
		return hasPropertyValue("CONTROLLED");
	}
}
