package be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.impl;

import be.ac.valtevel.scmbb.snow.protege.owl.libbiopax.*;

import edu.stanford.smi.protegex.owl.model.impl.DefaultOWLIndividual;

/**
 * Implementation of {@link xref} on an OWL individual (read from a model or built in memory).
 */
public class Defaultxref extends DefaultOWLIndividual implements xref {

	public String getID() {
		return (String) getPropertyValue("ID");
	}

	public void setID(String value) {
		setPropertyValue("ID", value);
	}

	public boolean hasID() {
		return hasPropertyValue("ID");
	}

	public String getDB() {
		return (String) getPropertyValue("DB");
	}

	public void setDB(String value) {
		setPropertyValue("DB", value);
	}

	public boolean hasDB() {
		return hasPropertyValue("DB");
	}
}
