package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link control} on an OWL individual (read from a model or built in memory).
 */
public class Defaultcontrol extends DefaultphysicalInteraction implements control {

	public physicalEntityParticipant getCONTROLLER() {
		return (physicalEntityParticipant) getPropertyValue("CONTROLLER");
	}

	public void setCONTROLLER(physicalEntityParticipant value) {
		setPropertyValue("CONTROLLER", value);
	}

	public Set getCONTROLLED() {
		return getPropertyValues("CONTROLLED");
	}

	public void setCONTROLLED(Set values) {
		setPropertyValues("CONTROLLED", values);
	}
}
