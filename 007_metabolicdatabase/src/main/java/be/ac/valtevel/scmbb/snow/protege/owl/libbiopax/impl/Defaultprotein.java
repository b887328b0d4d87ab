package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link protein} on an OWL individual (read from a model or built in memory).
 */
public class Defaultprotein extends DefaultphysicalEntity implements protein {

	public String getSEQUENCE() {
		return (String) getPropertyValue("SEQUENCE");
	}

	public void setSEQUENCE(String value) {
		setPropertyValue("SEQUENCE", value);
	}

	public boolean hasSEQUENCE() {
		return hasPropertyValue("SEQUENCE");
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
