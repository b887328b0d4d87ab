package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class control (generated-code style: one accessor triple per property).
 */
public interface control extends physicalInteraction {

	physicalEntityParticipant getCONTROLLER();

	void setCONTROLLER(physicalEntityParticipant value);

	Set getCONTROLLED();

	void setCONTROLLED(Set value);
}
