/*
 * Implements physicalEntityParticipant by reading and writing named properties of the underlying
 * OWL individual: PHYSICAL_ENTITY and CELLULAR_LOCATION as single typed values, and
 * STOICHIOMETRIC_COEFFICIENT as a read-only String. DefaultsequenceParticipant inherits all of it.
 */
package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

/**
 * Implementation of {@link physicalEntityParticipant} on an OWL individual (read from a model or built in memory).
 */
public class DefaultphysicalEntityParticipant extends DefaultOWLIndividual implements physicalEntityParticipant {

	/**
	 * Casts the stored value to physicalEntity, so any other stored type throws
	 * ClassCastException.
	 */
	public physicalEntity getPHYSICAL_ENTITY() {
		return (physicalEntity) getPropertyValue("PHYSICAL_ENTITY");
	}

	public void setPHYSICAL_ENTITY(physicalEntity value) {
		setPropertyValue("PHYSICAL_ENTITY", value);
	}

	public boolean hasPHYSICAL_ENTITY() {
		return hasPropertyValue("PHYSICAL_ENTITY");
	}

	public openControlledVocabulary getCELLULAR_LOCATION() {
		return (openControlledVocabulary) getPropertyValue("CELLULAR_LOCATION");
	}

	public void setCELLULAR_LOCATION(openControlledVocabulary value) {
		setPropertyValue("CELLULAR_LOCATION", value);
	}

	public boolean hasCELLULAR_LOCATION() {
		return hasPropertyValue("CELLULAR_LOCATION");
	}

	/**
	 * The coefficient is returned as a String, not a number, and this class offers no setter for
	 * it.
	 */
	public String getSTOICHIOMETRIC_COEFFICIENT() {
		return (String) getPropertyValue("STOICHIOMETRIC_COEFFICIENT");
	}

	public boolean hasSTOICHIOMETRIC_COEFFICIENT() {
		return hasPropertyValue("STOICHIOMETRIC_COEFFICIENT");
	}
}
