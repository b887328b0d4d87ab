package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

/**
 * Implementation of {@link sequenceParticipant} on an OWL individual (read from a model or built in memory).
 */
public class DefaultsequenceParticipant extends DefaultphysicalEntityParticipant implements sequenceParticipant {
}
