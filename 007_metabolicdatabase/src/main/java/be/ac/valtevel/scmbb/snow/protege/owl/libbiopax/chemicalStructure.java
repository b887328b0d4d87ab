package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class chemicalStructure (generated-code style: one accessor triple per property).
 */
public interface chemicalStructure extends OWLIndividual {

	String getSTRUCTURE_FORMAT();

	String getSTRUCTURE_DATA();
}
