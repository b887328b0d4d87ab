package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class bioSource (generated-code style: one accessor triple per property).
 */
public interface bioSource extends OWLIndividual {

	String getNAME();

	void setNAME(String value);

	boolean hasNAME();

	xref getTAXON_XREF();

	void setTAXON_XREF(xref value);

	boolean hasTAXON_XREF();
}
