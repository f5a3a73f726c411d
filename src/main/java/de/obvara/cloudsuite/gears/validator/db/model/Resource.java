/*
 * A JPA mapped superclass: each entity subclass stores these columns in its own table, with no
 * table for this class. The database assigns the id, the name must be non-blank and unique, and
 * the content is required and stored as a large object.
 */
package de.obvara.cloudsuite.gears.validator.db.model;

import jakarta.persistence.Column;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.MappedSuperclass;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

/**
 * The base of the stored resources of the validator (rule scripts, report templates): a unique
 * name, a description and the content.
 */
@MappedSuperclass
public abstract class Resource {

	/**
	 * Null until the entity is persisted; the identity column supplies it on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Bean Validation checks that the name is not blank, while uniqueness is enforced only by the
	 * database, so a duplicate name fails when it is written.
	 */
	@NotBlank
	@Column(name = "name", nullable = false, unique = true)
	private String name;

	@Column(name = "description")
	private String description;

	@NotNull
	@Lob
	@Column(name = "content", nullable = false)
	private byte[] content;

	public byte[] getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
