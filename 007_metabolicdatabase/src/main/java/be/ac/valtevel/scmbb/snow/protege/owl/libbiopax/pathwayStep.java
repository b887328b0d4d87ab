package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax;

import java.util.Set;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

/**
 * BioPAX level 2 class pathwayStep (generated-code style: one accessor triple per property).
 */
public interface pathwayStep extends OWLIndividual {

	Set getSTEP_INTERACTIONS();

	void setSTEP_INTERACTIONS(Set value);

	boolean hasSTEP_INTERACTIONS();

	Set getNEXT_STEP();

	void setNEXT_STEP(Set value);
}
