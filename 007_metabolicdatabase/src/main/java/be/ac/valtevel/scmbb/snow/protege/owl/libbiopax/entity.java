package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class entity (generated-code style: one accessor triple per property).
 */
public interface entity extends OWLIndividual {

	String getNAME();

	void setNAME(String value);

	boolean hasNAME();

	Set getSYNONYMS();

	void setSYNONYMS(Set value);

	boolean hasSYNONYMS();

	Set getXREF();

	void setXREF(Set value);

	boolean hasXREF();

	Set getDATA_SOURCE();

	void setDATA_SOURCE(Set value);

	boolean hasDATA_SOURCE();
}
