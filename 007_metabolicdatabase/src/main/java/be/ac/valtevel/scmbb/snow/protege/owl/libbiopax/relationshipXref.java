package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class relationshipXref (generated-code style: one accessor triple per property).
 */
public interface relationshipXref extends xref {
}
