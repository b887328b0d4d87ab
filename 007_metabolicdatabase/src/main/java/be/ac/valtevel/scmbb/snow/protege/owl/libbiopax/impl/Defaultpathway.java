package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link pathway} on an OWL individual (read from a model or built in memory).
 */
public class Defaultpathway extends Defaultentity implements pathway {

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
