package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class xref (generated-code style: one accessor triple per property).
 */
public interface xref extends OWLIndividual {

	String getID();

	void setID(String value);

	boolean hasID();

	String getDB();

	void setDB(String value);

	boolean hasDB();
}
