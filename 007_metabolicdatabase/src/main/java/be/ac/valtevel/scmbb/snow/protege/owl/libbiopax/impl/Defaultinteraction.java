package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import java.util.Set;

/**
 * Implementation of {@link interaction} on an OWL individual (read from a model or built in memory).
 */
public class Defaultinteraction extends Defaultentity implements interaction {

	public Set getPARTICIPANTS() {
		return getPropertyValues("PARTICIPANTS");
	}
}
