package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class transportWithBiochemicalReaction (generated-code style: one accessor triple per property).
 */
public interface transportWithBiochemicalReaction extends biochemicalReaction, transport {
}
