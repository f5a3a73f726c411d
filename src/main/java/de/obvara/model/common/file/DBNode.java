/*
 * Maps one row of t_dbnode: a named node that points to its parent through fk_parent, so the nodes
 * form a tree. A flag marks folders, and a file's bytes sit in a large-object column. The entity
 * only holds state; the repository stores and finds it.
 */
package de.obvara.model.common.file;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/**
 * A node of a file tree stored in the database: a folder (no content) or a file, with its name
 * and parent.
 */
@Entity
@Table(name = "t_dbnode")
public class DBNode {

	/**
	 * Null until the database assigns the identity value on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "c_name", nullable = false)
	private String name;

	/**
	 * The join column allows null, so a node without a parent can be stored as a root.
	 */
	@ManyToOne
	@JoinColumn(name = "fk_parent")
	private DBNode parent;

	@Column(name = "c_directory", nullable = false)
	private boolean directory;

	/**
	 * Nullable; the setter keeps the caller's array itself, so later changes to that array show
	 * here.
	 */
	@Lob
	@Column(name = "c_content")
	private byte[] content;

	public byte[] getContent() {
		return content;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DBNode getParent() {
		return parent;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(DBNode parent) {
		this.parent = parent;
	}

}
