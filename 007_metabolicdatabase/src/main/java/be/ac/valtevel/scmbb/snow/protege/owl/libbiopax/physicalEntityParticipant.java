/*
 * Declares the accessors for a participant's entity, cellular location and stoichiometric
 * coefficient; the first two can be read, set and tested, the coefficient only read and tested.
 */
package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class physicalEntityParticipant (generated-code style: one accessor triple per property).
 */
public interface physicalEntityParticipant extends OWLIndividual {

	physicalEntity getPHYSICAL_ENTITY();

	void setPHYSICAL_ENTITY(physicalEntity value);

	boolean hasPHYSICAL_ENTITY();

	openControlledVocabulary getCELLULAR_LOCATION();

	void setCELLULAR_LOCATION(openControlledVocabulary value);

	boolean hasCELLULAR_LOCATION();

	String getSTOICHIOMETRIC_COEFFICIENT();

	boolean hasSTOICHIOMETRIC_COEFFICIENT();
}
