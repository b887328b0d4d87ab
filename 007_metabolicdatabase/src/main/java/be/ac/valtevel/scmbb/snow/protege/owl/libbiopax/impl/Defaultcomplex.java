package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link complex} on an OWL individual (read from a model or built in memory).
 */
public class Defaultcomplex extends DefaultphysicalEntity implements complex {

	public Set getCOMPONENTS() {
		return getPropertyValues("COMPONENTS");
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
