/*
 * Read-only holder for one category row, with every field set once through the constructor.
 */
package org.telnofen.tyna.webapp.data;

import java.sql.Timestamp;

/**
 * A row of the categories table.
 */
public class Category {

	protected Integer id = null;

	protected String name = null;

	protected String description = null;

	/**
	 * Compared with the session user's id to decide ownership, and ownership allows every
	 * permission.
	 */
	protected Integer creatorId = null;

	protected String creatorName = null;

	protected Timestamp created = null;

	/**
	 * May be null; SecurityController allows reading only when this equals Boolean.TRUE, so null
	 * counts as private.
	 */
	protected Boolean isPublic = null;

	public Category(Integer id, String name, String description, Integer creatorId,
			String creatorName, Timestamp created, Boolean isPublic) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.created = created;
		this.isPublic = isPublic;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Integer getCreatorId() {
		return creatorId;
	}

	public Timestamp getCreated() {
		return created;
	}

	public Boolean getIsPublic() {
		return isPublic;
	}
}
