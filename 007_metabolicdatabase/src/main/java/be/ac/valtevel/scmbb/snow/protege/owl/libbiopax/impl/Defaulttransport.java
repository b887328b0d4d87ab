package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link transport} on an OWL individual (read from a model or built in memory).
 */
public class Defaulttransport extends Defaultconversion implements transport {
}
