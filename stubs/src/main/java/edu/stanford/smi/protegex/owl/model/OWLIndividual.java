// Stand-in for Protege 3 OWL's OWLIndividual: the view of an individual as a Java type.
package edu.stanford.smi.protegex.owl.model;

public interface OWLIndividual {

	String getName();

	boolean canAs(Class javaInterface);

	Object as(Class javaInterface);
}
