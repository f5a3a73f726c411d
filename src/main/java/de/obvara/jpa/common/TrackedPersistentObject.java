package de.obvara.jpa.common;

import jakarta.persistence.Column;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Query;
import jakarta.persistence.Transient;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Base of the entities: a generated id, change tracking of the properties (setters ask
 * {@link #willChange}), and JPQL helpers that select by equal property values.
 */
@MappedSuperclass
public abstract class TrackedPersistentObject {

	/**
	 * Number of entities of type whose properties equal the parameters.
	 */
	static public int count(EntityManager em, Class<?> type, Map<String, Object> parameters) {
		String queryString = "SELECT COUNT(x) FROM " + JPAModelTools.getEntityAlias(type) + " x" //$NON-NLS-1$ //$NON-NLS-2$
				+ createWhere(parameters);
		Query query = em.createQuery(queryString);
		setParameters(query, parameters);
		return ((Number) query.getSingleResult()).intValue();
	}

	/**
	 * "SELECT x FROM Type x WHERE x.p1 = :p1 AND ..." for the parameters; the alias is "x".
	 */
	static public String createDefaultQuery(Class<?> type, Map<String, Object> parameters) {
		return "SELECT x FROM " + JPAModelTools.getEntityAlias(type) + " x" + createWhere(parameters); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static public String createWhere(Map<String, Object> parameters) {
		if (parameters == null || parameters.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(" WHERE "); //$NON-NLS-1$
		boolean first = true;
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			if (!first) {
				sb.append(" AND "); //$NON-NLS-1$
			}
			first = false;
			// a null value can not be bound: it is tested with IS NULL
			sb.append("x.").append(entry.getKey()); //$NON-NLS-1$
			sb.append(entry.getValue() == null ? " IS NULL" : " = :" + entry.getKey()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static public <T> List<T> query(Class<T> type, Query query, Map<String, Object> parameters) {
		setParameters(query, parameters);
		return query.getResultList();
	}

	static public <T> List<T> query(EntityManager em, Class<T> type, String queryString, Map<String, Object> parameters) {
		return query(type, em.createQuery(queryString), parameters);
	}

	/**
	 * The one entity of type whose properties equal the parameters; null if none, the first if
	 * several.
	 */
	static public <T> T querySingle(EntityManager em, Class<T> type, Map<String, Object> parameters) {
		List<T> result = query(em, type, createDefaultQuery(type, parameters), parameters);
		return result.isEmpty() ? null : result.get(0);
	}

	static public void setParameters(Query query, Map<String, Object> parameters) {
		if (parameters == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			if (entry.getValue() != null) {
				query.setParameter(entry.getKey(), entry.getValue());
			}
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	// Integer, as the repositories (JpaRepository<..., Integer>) declare the id type; 0 until stored
	private Integer id;

	@Transient
	private transient boolean changed;

	protected TrackedPersistentObject() {
		super();
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	/**
	 * True once a property changed since creation or {@link #setChanged(boolean) setChanged(false)}.
	 */
	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * True (and the object marked changed) if the property's value changes; a setter stops when
	 * false.
	 */
	protected boolean willChange(String property, Object oldValue, Object newValue) {
		if (Objects.equals(oldValue, newValue)) {
			return false;
		}
		changed = true;
		return true;
	}
}
