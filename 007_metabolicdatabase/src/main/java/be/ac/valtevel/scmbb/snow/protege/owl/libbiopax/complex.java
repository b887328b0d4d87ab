package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class complex (generated-code style: one accessor triple per property).
 */
public interface complex extends physicalEntity {

	Set getCOMPONENTS();

	bioSource getORGANISM();

	void setORGANISM(bioSource value);

	boolean hasORGANISM();
}
