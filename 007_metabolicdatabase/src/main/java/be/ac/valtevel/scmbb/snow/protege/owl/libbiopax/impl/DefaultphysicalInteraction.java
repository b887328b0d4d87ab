package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link physicalInteraction} on an OWL individual (read from a model or built in memory).
 */
public class DefaultphysicalInteraction extends Defaultinteraction implements physicalInteraction {
}
