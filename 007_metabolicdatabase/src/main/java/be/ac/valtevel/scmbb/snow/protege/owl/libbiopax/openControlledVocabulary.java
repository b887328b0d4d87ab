package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class openControlledVocabulary (generated-code style: one accessor triple per property).
 */
public interface openControlledVocabulary extends OWLIndividual {

	Set getTERM();

	void setTERM(Set value);

	boolean hasTERM();
}
