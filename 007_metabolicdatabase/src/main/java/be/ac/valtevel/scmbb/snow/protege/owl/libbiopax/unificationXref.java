package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

/**
 * BioPAX level 2 class unificationXref (generated-code style: one accessor triple per property).
 */
public interface unificationXref extends xref {
}
