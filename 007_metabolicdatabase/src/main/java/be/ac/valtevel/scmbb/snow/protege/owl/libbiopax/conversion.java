package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class conversion (generated-code style: one accessor triple per property).
 */
public interface conversion extends physicalInteraction {

	Set getLEFT();

	void setLEFT(Set value);

	Set getRIGHT();

	void setRIGHT(Set value);

	String getSPONTANEOUS();

	boolean hasSPONTANEOUS();
}
