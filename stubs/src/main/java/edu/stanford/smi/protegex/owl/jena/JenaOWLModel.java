// Stand-in for Protege 3 OWL's JenaOWLModel: an RDF model whose typed resources are its instances.
package edu.stanford.smi.protegex.owl.jena;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.vocabulary.RDF;

public class JenaOWLModel {

	private final Model model;

	public JenaOWLModel(Model model) {
		this.model = model;
	}

	/**
	 * Every resource that has an rdf:type, as a DefaultOWLIndividual.
	 */
	public Collection getInstances() {
		List<DefaultOWLIndividual> instances = new ArrayList<DefaultOWLIndividual>();
		ResIterator subjects = model.listSubjectsWithProperty(RDF.type);
		while (subjects.hasNext()) {
			Resource subject = subjects.next();
			instances.add(new DefaultOWLIndividual(subject));
		}
		return instances;
	}
}
