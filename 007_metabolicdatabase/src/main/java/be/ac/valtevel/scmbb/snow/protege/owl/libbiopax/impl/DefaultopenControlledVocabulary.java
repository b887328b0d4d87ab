package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link openControlledVocabulary} on an OWL individual (read from a model or built in memory).
 */
public class DefaultopenControlledVocabulary extends DefaultOWLIndividual implements openControlledVocabulary {

	public Set getTERM() {
		return getPropertyValues("TERM");
	}

	public void setTERM(Set values) {
		setPropertyValues("TERM", values);
	}

	public boolean hasTERM() {
		return hasPropertyValue("TERM");
	}
}
