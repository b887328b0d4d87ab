package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

/**
 * BioPAX level 2 class biochemicalReaction (generated-code style: one accessor triple per property).
 */
public interface biochemicalReaction extends conversion {

	Set getEC_NUMBER();

	void setEC_NUMBER(Set value);
}
