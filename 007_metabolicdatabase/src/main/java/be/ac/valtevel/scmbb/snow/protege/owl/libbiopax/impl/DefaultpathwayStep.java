package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link pathwayStep} on an OWL individual (read from a model or built in memory).
 */
public class DefaultpathwayStep extends DefaultOWLIndividual implements pathwayStep {

	public Set getSTEP_INTERACTIONS() {
		return getPropertyValues("STEP_INTERACTIONS");
	}

	public void setSTEP_INTERACTIONS(Set values) {
		setPropertyValues("STEP_INTERACTIONS", values);
	}

	public boolean hasSTEP_INTERACTIONS() {
		return hasPropertyValue("STEP_INTERACTIONS");
	}

	public Set getNEXT_STEP() {
		return getPropertyValues("NEXT_STEP");
	}

	public void setNEXT_STEP(Set values) {
		setPropertyValues("NEXT_STEP", values);
	}
}
