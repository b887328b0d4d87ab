package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link biochemicalReaction} on an OWL individual (read from a model or built in memory).
 */
public class DefaultbiochemicalReaction extends Defaultconversion implements biochemicalReaction {

	public Set getEC_NUMBER() {
		return getPropertyValues("EC_NUMBER");
	}

	public void setEC_NUMBER(Set values) {
		setPropertyValues("EC_NUMBER", values);
	}
}
