// Stand-in for Protege 3 OWL's DefaultOWLIndividual. An individual read from a JenaOWLModel wraps a
// Jena resource; one built with the no-argument constructor keeps its property values in memory.
// Java types: the rdf:type local name T of a resource maps to the interface T in the package of the
// requested interface, implemented by impl.DefaultT; property NAME-PART maps to accessor NAME_PART.
package edu.stanford.smi.protegex.owl.model.impl;

import edu.stanford.smi.protegex.owl.model.OWLIndividual;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;

public class DefaultOWLIndividual implements OWLIndividual {

	private Resource resource;
	private final Map<String, Set<Object>> values = new HashMap<String, Set<Object>>();

	public DefaultOWLIndividual() {
	}

	public DefaultOWLIndividual(Resource resource) {
		this.resource = resource;
	}

	public String getName() {
		if (resource == null) {
			return getClass().getSimpleName() + "_" + System.identityHashCode(this);
		}
		return resource.isAnon() ? resource.getId().toString() : resource.getLocalName();
	}

	public boolean canAs(Class javaInterface) {
		if (javaInterface.isInstance(this)) {
			return true;
		}
		return javaTypeFor(interfacePackage(javaInterface), javaInterface) != null;
	}

	public Object as(Class javaInterface) {
		if (javaInterface.isInstance(this)) {
			return this;
		}
		String implName = javaTypeFor(interfacePackage(javaInterface), javaInterface);
		if (implName == null) {
			throw new ClassCastException(getName() + " cannot be viewed as " + javaInterface.getName());
		}
		return wrap(resource, implName);
	}

	private static String interfacePackage(Class javaType) {
		String pkg = javaType.getPackage().getName();
		return javaType.isInterface() ? pkg : pkg.substring(0, pkg.lastIndexOf('.'));
	}

	/**
	 * The implementation class name for the first rdf:type of the resource whose interface is a
	 * subtype of wanted (any type when wanted is null), or null.
	 */
	private String javaTypeFor(String interfacePackage, Class wanted) {
		if (resource == null) {
			return null;
		}
		StmtIterator types = resource.listProperties(RDF.type);
		while (types.hasNext()) {
			RDFNode type = types.next().getObject();
			if (!type.isURIResource()) {
				continue;
			}
			String localName = type.asResource().getLocalName();
			try {
				Class javaInterface = Class.forName(interfacePackage + "." + localName);
				if (wanted == null || wanted.isAssignableFrom(javaInterface)) {
					return interfacePackage + ".impl.Default" + localName;
				}
			} catch (ClassNotFoundException e) {
				// a type without a Java interface
			}
		}
		return null;
	}

	private static Object wrap(Resource resource, String implName) {
		try {
			DefaultOWLIndividual individual = (DefaultOWLIndividual) Class.forName(implName).getDeclaredConstructor().newInstance();
			individual.resource = resource;
			return individual;
		} catch (ReflectiveOperationException e) {
			return new DefaultOWLIndividual(resource);
		}
	}

	private Property property(String name) {
		String namespace = resource.getURI() != null && resource.getNameSpace() != null ? resource.getNameSpace() : "";
		Resource type = resource.getPropertyResourceValue(RDF.type);
		if (type != null && type.isURIResource()) {
			namespace = type.getNameSpace();
		}
		return resource.getModel().createProperty(namespace, name.replace('_', '-'));
	}

	/**
	 * Literal values as strings, resource values as individuals of their Java type.
	 */
	protected Set<Object> getPropertyValues(String name) {
		if (resource == null) {
			return values.computeIfAbsent(name, key -> new LinkedHashSet<Object>());
		}
		Set<Object> result = new LinkedHashSet<Object>();
		String interfacePackage = interfacePackage(getClass());
		StmtIterator statements = resource.listProperties(property(name));
		while (statements.hasNext()) {
			Statement statement = statements.next();
			RDFNode node = statement.getObject();
			if (node.isLiteral()) {
				result.add(node.asLiteral().getLexicalForm());
			} else {
				DefaultOWLIndividual individual = new DefaultOWLIndividual(node.asResource());
				String implName = individual.javaTypeFor(interfacePackage, null);
				result.add(implName == null ? individual : wrap(node.asResource(), implName));
			}
		}
		return result;
	}

	protected Object getPropertyValue(String name) {
		Set<Object> set = getPropertyValues(name);
		return set.isEmpty() ? null : set.iterator().next();
	}

	protected boolean hasPropertyValue(String name) {
		return !getPropertyValues(name).isEmpty();
	}

	protected void setPropertyValues(String name, Collection newValues) {
		if (resource != null) {
			throw new UnsupportedOperationException("The OWL model is read only");
		}
		values.put(name, new LinkedHashSet<Object>(newValues));
	}

	protected void setPropertyValue(String name, Object value) {
		Set<Object> set = new LinkedHashSet<Object>();
		if (value != null) {
			set.add(value);
		}
		setPropertyValues(name, set);
	}

	public String toString() {
		return getName();
	}
}
