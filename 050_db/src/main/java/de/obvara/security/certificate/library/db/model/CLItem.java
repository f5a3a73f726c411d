/*
 * Base entity for every node in the library tree, with all subtypes mapped to one table and told
 * apart by the c_type column. Each item has a name, a parent folder and an index giving its
 * position within that parent. The static helpers select an item's children through the parent
 * link, ordered by index. Attributes in the AttributeMap exist only at runtime.
 */
package de.obvara.security.certificate.library.db.model;

import de.obvara.jpa.common.JPAModelTools;
import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.attribute.AttributeMap;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Entity
@Table(name = "t_clitem")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.STRING)
public abstract class CLItem extends TrackedPersistentObject {

	public static int countChildren(EntityManager em, CLFolder folder) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		return count(em, CLItem.class, parameters);
	}

	public static List<CLItem> selectChildren(EntityManager em, CLFolder folder) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		String queryString = createDefaultQuery(CLItem.class, parameters);
		queryString += " ORDER BY x.index ASC";
		return query(em, CLItem.class, queryString, parameters);
	}

	/**
	 * Builds the query by hand because it adds a range condition on index to the parent match used
	 * by the other helpers: startIndex 2 skips positions 0 and 1.
	 */
	public static List<CLItem> selectChildren(EntityManager em,
			CLFolder folder, int startIndex) {
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT x FROM ");
		queryString.append(JPAModelTools.getEntityAlias(CLItem.class));
		queryString
				.append(" x WHERE x.parent = :parent AND x.index >= :startIndex ORDER BY x.index ASC");
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		parameters.put("startIndex", startIndex);
		Query query = em.createQuery(queryString.toString());
		return query(CLItem.class, query, parameters);
	}

	@Column(name = "c_index", nullable = false)
	private int index;

	@JoinColumn(name = "fk_parent")
	@ManyToOne
	private CLFolder parent;

	@Column(name = "c_name", nullable = false)
	private String name;

	/**
	 * Because the field is transient, JPA neither stores nor restores it, so an item loaded from
	 * the database starts with the empty map created in the constructor.
	 */
	private transient AttributeMap attributes;

	protected CLItem() {
		super();
		attributes = new AttributeMap();
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public CLFolder getParent() {
		return parent;
	}

	/**
	 * Builds the path by recursing up to the root: a key named A under the root folder gives
	 * "/Certificate Library Root/A".
	 */
	public String getPath() {
		String path = "/" + getName();
		if (getParent() != null) {
			path = getParent().getPath() + path;
		}
		return path;
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		// Leaves the field unchanged when willChange reports that the value does not change.
		if (!willChange("name", this.name, name)) {
			return;
		}
		this.name = name;
	}

	public void setParent(CLFolder folder) {
		parent = folder;
	}

}
