package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link modulation} on an OWL individual (read from a model or built in memory).
 */
public class Defaultmodulation extends Defaultcontrol implements modulation {
}
