package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link publicationXref} on an OWL individual (read from a model or built in memory).
 */
public class DefaultpublicationXref extends Defaultxref implements publicationXref {
}
