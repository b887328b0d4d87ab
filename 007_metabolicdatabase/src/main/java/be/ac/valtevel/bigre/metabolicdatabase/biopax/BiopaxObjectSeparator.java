/*
 * Gives typed views of the individuals of a Protege OWL model, sorted by BioPAX class. Each public
 * getter passes one class to getInstances. getInstances walks every instance of the model and
 * keeps the DefaultOWLIndividual ones that canAs reports as convertible. It returns their as()
 * views in a new HashSet on each call.
 */
package be.ac.valtevel.bigre.metabolicdatabase.biopax;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.biochemicalReaction;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.catalysis;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathway;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.pathwayStep;
import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.protein;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;
import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.HashSet;
import java.util.Set;

/**
 * Sorts the individuals of a BioPAX OWL model by BioPAX class.
 */
public class BiopaxObjectSeparator {

	private final JenaOWLModel _model;

	public BiopaxObjectSeparator(JenaOWLModel model) {
		_model = model;
	}

	/**
	 * Nothing is cached, so every getter rescans the whole model. An individual convertible to
	 * several classes appears in the set of each.
	 */
	private <T> Set<T> getInstances(Class<T> biopaxClass) {
		Set<T> instances = new HashSet<T>();
		for (Object element : _model.getInstances()) {
			if (element instanceof DefaultOWLIndividual && ((DefaultOWLIndividual) element).canAs(biopaxClass)) {
				instances.add((T) ((DefaultOWLIndividual) element).as(biopaxClass));
			}
		}
		return instances;
	}

	public Set<catalysis> getCatalyses() {
		return getInstances(catalysis.class);
	}

	public Set<pathwayStep> getPathwaySteps() {
		return getInstances(pathwayStep.class);
	}

	public Set<pathway> getPathways() {
		return getInstances(pathway.class);
	}

	public Set<biochemicalReaction> getBiochemicalReactions() {
		return getInstances(biochemicalReaction.class);
	}

	public Set<protein> getProteins() {
		return getInstances(protein.class);
	}
}
