package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link conversion} on an OWL individual (read from a model or built in memory).
 */
public class Defaultconversion extends DefaultphysicalInteraction implements conversion {

	public Set getLEFT() {
		return getPropertyValues("LEFT");
	}

	public void setLEFT(Set values) {
		setPropertyValues("LEFT", values);
	}

	public Set getRIGHT() {
		return getPropertyValues("RIGHT");
	}

	public void setRIGHT(Set values) {
		setPropertyValues("RIGHT", values);
	}

	public String getSPONTANEOUS() {
		return (String) getPropertyValue("SPONTANEOUS");
	}

	public boolean hasSPONTANEOUS() {
		return hasPropertyValue("SPONTANEOUS");
	}
}
