package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class smallMolecule (generated-code style: one accessor triple per property).
 */
public interface smallMolecule extends physicalEntity {

	String getCHEMICAL_FORMULA();

	void setCHEMICAL_FORMULA(String value);

	boolean hasCHEMICAL_FORMULA();

	Set getSTRUCTURE();
}
