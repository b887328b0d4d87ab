package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link catalysis} on an OWL individual (read from a model or built in memory).
 */
public class Defaultcatalysis extends Defaultcontrol implements catalysis {

	public String getDIRECTION() {
		return (String) getPropertyValue("DIRECTION");
	}

	public void setDIRECTION(String value) {
		setPropertyValue("DIRECTION", value);
	}

	public boolean hasDIRECTION() {
		return hasPropertyValue("DIRECTION");
	}
}
