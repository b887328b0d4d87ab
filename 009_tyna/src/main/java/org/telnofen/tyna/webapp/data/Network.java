/*
 * Serializable description of one network, returned in lists and accepted on upload by the remote
 * service. The graph flags, name, description, format, type and public flag have setters, while
 * id, creator and creation time are fixed at construction.
 */
package org.telnofen.tyna.webapp.data;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A network's description (a row of the networks table); the data itself is kept apart.
 */
public class Network implements Serializable {

	/**
	 * Has no setter, so an instance built with the no-argument constructor keeps a null id;
	 * uploadNetwork returns the id the network was given.
	 */
	protected Integer id = null;

	protected String name = null;

	protected String description = null;

	protected Integer formatId = null;

	protected String formatName = null;

	/**
	 * A boxed Boolean, so an unset flag stays null rather than false.
	 */
	protected Boolean isDirected = null;

	protected Boolean isMultigraph = null;

	/**
	 * Matched against the session user's id; the owner gets every permission.
	 */
	protected Integer creatorId = null;

	protected String creatorName = null;

	protected Timestamp created = null;

	/**
	 * SecurityController lets anyone read the network only when this equals Boolean.TRUE; null is
	 * treated like false.
	 */
	protected Boolean isPublic = null;

	protected Integer type = null;

	/**
	 * For callers that fill in a description through the setters, such as the one passed to
	 * uploadNetwork.
	 */
	public Network() {
	}

	public Network(Integer id, String name, String description, Integer formatId,
			String formatName, Boolean isDirected, Boolean isMultigraph, Integer creatorId,
			String creatorName, Timestamp created, Boolean isPublic, Integer type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.formatId = formatId;
		this.formatName = formatName;
		this.isDirected = isDirected;
		this.isMultigraph = isMultigraph;
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.created = created;
		this.isPublic = isPublic;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getFormatId() {
		return formatId;
	}

	public void setFormatId(Integer formatId) {
		this.formatId = formatId;
	}

	public Boolean getIsDirected() {
		return isDirected;
	}

	public void setIsDirected(Boolean isDirected) {
		this.isDirected = isDirected;
	}

	public Boolean getIsMultigraph() {
		return isMultigraph;
	}

	public void setIsMultigraph(Boolean isMultigraph) {
		this.isMultigraph = isMultigraph;
	}

	public Integer getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public Timestamp getCreated() {
		return created;
	}

	public Boolean getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Boolean isPublic) {
		this.isPublic = isPublic;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
