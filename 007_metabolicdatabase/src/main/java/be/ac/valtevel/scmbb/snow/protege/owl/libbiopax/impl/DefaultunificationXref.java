package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link unificationXref} on an OWL individual (read from a model or built in memory).
 */
public class DefaultunificationXref extends Defaultxref implements unificationXref {
}
