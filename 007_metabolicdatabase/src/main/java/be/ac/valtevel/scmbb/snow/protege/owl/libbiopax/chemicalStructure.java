package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class chemicalStructure (generated-code style: one accessor triple per property).
 */
public interface chemicalStructure extends OWLIndividual {

	String getSTRUCTURE_FORMAT();

	void setSTRUCTURE_FORMAT(String value);

	boolean hasSTRUCTURE_FORMAT();

	String getSTRUCTURE_DATA();

	void setSTRUCTURE_DATA(String value);

	boolean hasSTRUCTURE_DATA();
}
