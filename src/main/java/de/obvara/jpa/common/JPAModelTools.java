package de.obvara.jpa.common;

import jakarta.persistence.Entity;

/**
 * Names of the entity classes in JPQL.
 */
public class JPAModelTools {

	/**
	 * The entity name of type for JPQL: the name of its {@link Entity} annotation, else its simple
	 * class name.
	 */
	static public String getEntityAlias(Class<?> type) {
		Entity entity = type.getAnnotation(Entity.class);
		if (entity != null && !entity.name().isEmpty()) {
			return entity.name();
		}
		return type.getSimpleName();
	}

	private JPAModelTools() {
		super();
	}
}
