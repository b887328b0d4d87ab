package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link physicalEntity} on an OWL individual (read from a model or built in memory).
 */
public class DefaultphysicalEntity extends Defaultentity implements physicalEntity {
}
