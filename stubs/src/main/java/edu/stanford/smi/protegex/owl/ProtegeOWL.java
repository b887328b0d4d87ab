// Stand-in for Protege 3 OWL's ProtegeOWL entry point: reads an OWL (RDF/XML) document with Apache Jena.
package edu.stanford.smi.protegex.owl;

import edu.stanford.smi.protegex.owl.jena.JenaOWLModel;

import java.io.InputStream;
import java.io.Reader;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;

public class ProtegeOWL {

	public static JenaOWLModel createJenaOWLModelFromURI(String uri) {
		Model model = ModelFactory.createDefaultModel();
		model.read(uri);
		return new JenaOWLModel(model);
	}

	public static JenaOWLModel createJenaOWLModelFromReader(Reader reader) {
		Model model = ModelFactory.createDefaultModel();
		model.read(reader, "");
		return new JenaOWLModel(model);
	}

	public static JenaOWLModel createJenaOWLModelFromInputStream(InputStream stream) {
		Model model = ModelFactory.createDefaultModel();
		model.read(stream, "");
		return new JenaOWLModel(model);
	}
}
