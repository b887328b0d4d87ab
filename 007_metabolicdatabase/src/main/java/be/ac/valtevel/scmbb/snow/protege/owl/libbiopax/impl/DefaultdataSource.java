package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.Set;

/**
 * Implementation of {@link dataSource} on an OWL individual (read from a model or built in memory).
 */
public class DefaultdataSource extends DefaultOWLIndividual implements dataSource {

	public Set getNAME() {
		return getPropertyValues("NAME");
	}

	public void setNAME(Set values) {
		setPropertyValues("NAME", values);
	}

	public boolean hasNAME() {
		return hasPropertyValue("NAME");
	}
}
