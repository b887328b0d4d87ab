/*
 * Immutable pair of an id and a name for one network type row.
 */
package org.telnofen.tyna.webapp.data;

/**
 * A row of the networkTypes table.
 */
public class NetworkType {

	protected Integer id = null;

	protected String name = null;

	public NetworkType(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
