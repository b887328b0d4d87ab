package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class interaction (generated-code style: one accessor triple per property).
 */
public interface interaction extends entity {

	Set getPARTICIPANTS();
}
