package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link conversion} on an OWL individual (read from a model or built in memory).
 */
public class Defaultconversion extends DefaultOWLIndividual implements conversion {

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

	public Set getLEFT() {
		return getPropertyValues("LEFT");
	}

	public void setLEFT(Set values) {
		setPropertyValues("LEFT", values);
	}

	public boolean hasLEFT() {
		return hasPropertyValue("LEFT");
	}

	public Set getRIGHT() {
		return getPropertyValues("RIGHT");
	}

	public void setRIGHT(Set values) {
		setPropertyValues("RIGHT", values);
	}

	public boolean hasRIGHT() {
		return hasPropertyValue("RIGHT");
	}

	public String getSPONTANEOUS() {
		return (String) getPropertyValue("SPONTANEOUS");
	}

	public void setSPONTANEOUS(String value) {
		setPropertyValue("SPONTANEOUS", value);
	}

	public boolean hasSPONTANEOUS() {
		return hasPropertyValue("SPONTANEOUS");
	}
}
