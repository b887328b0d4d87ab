package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class sequenceParticipant (generated-code style: one accessor triple per property).
 */
public interface sequenceParticipant extends physicalEntityParticipant {
}
