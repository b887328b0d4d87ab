package be.ac.valtevel.scmbb.snow.graph.core;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A named annotation table: element identifier -> attribute -> value.
 */
public class Data {

	private final String identifier;
	private final Map<String, Map<String, Object>> elements = new LinkedHashMap<>();

	private Data(String identifier) {
		this.identifier = identifier;
	}

	public static Data newData(String identifier) {
		return new Data(identifier);
	}

	public String getIdentifier() {
		return identifier;
	}

	/** Sets a (new) attribute value of an element. */
	public void put(String element, String attribute, Object value) {
		Map<String, Object> attributes = elements.get(element);
		if (attributes == null) {
			attributes = new LinkedHashMap<>();
			elements.put(element, attributes);
		}
		attributes.put(attribute, value);
	}

	/** Replaces the value of an attribute (sets it if absent). */
	public void replace(String element, String attribute, Object value) {
		put(element, attribute, value);
	}

	/** Sets the value of an attribute whether or not it exists. */
	public void force(String element, String attribute, Object value) {
		put(element, attribute, value);
	}

	/** @return the value, or null if absent */
	public Object getAnnotation(String element, String attribute) {
		Map<String, Object> attributes = elements.get(element);
		return attributes == null ? null : attributes.get(attribute);
	}

	public boolean hasAnnotation(String element, String attribute) {
		Map<String, Object> attributes = elements.get(element);
		return attributes != null && attributes.containsKey(attribute);
	}

	/** @return a copy of the attribute names of the element (empty if it has none) */
	public Set<String> getAnnotations(String element) {
		Map<String, Object> attributes = elements.get(element);
		return attributes == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(attributes.keySet());
	}

	/** @return a copy of the element identifiers */
	public Set<String> getElements() {
		return new LinkedHashSet<>(elements.keySet());
	}

	public boolean hasElement(String element) {
		return elements.containsKey(element);
	}

	/** Removes an attribute; an element left without attributes is removed. */
	public void remove(String element, String attribute) {
		Map<String, Object> attributes = elements.get(element);
		if (attributes != null) {
			attributes.remove(attribute);
			if (attributes.isEmpty()) {
				elements.remove(element);
			}
		}
	}

	@Override
	public String toString() {
		return identifier + " " + elements;
	}
}
