package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class dataSource (generated-code style: one accessor triple per property).
 */
public interface dataSource extends OWLIndividual {

	Set getNAME();

	void setNAME(Set value);

	boolean hasNAME();
}
