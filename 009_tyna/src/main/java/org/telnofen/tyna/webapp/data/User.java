/*
 * Immutable holder of one user row; SecurityController takes the session's User and compares getId
 * with a record's creator id, so a logged-in user needs a non-null id.
 */
package org.telnofen.tyna.webapp.data;

/**
 * A row of the users table.
 */
public class User {

	protected Integer id = null;

	protected String name = null;

	protected String email = null;

	protected String institution = null;

	public User(Integer id, String name, String email, String institution) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.institution = institution;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getInstitution() {
		return institution;
	}
}
