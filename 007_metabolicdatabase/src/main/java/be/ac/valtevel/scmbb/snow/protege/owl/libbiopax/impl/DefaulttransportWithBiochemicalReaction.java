package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link transportWithBiochemicalReaction} on an OWL individual (read from a model or built in memory).
 */
public class DefaulttransportWithBiochemicalReaction extends DefaultbiochemicalReaction implements transportWithBiochemicalReaction {
}
