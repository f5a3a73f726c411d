/*
 * Turns a dotted property string into a JPA criteria expression and hands it to a subclass, which
 * builds the actual predicate through createPredicate. On each toPredicate call, the string is
 * parsed against the root entity type with Spring Data's PropertyPath. followPath then walks it
 * segment by segment. Association attributes on a From are reached through a LEFT join, and an
 * existing LEFT join is reused; the join is skipped when the same attribute is already
 * LEFT-fetched. Once the walk reaches a plain Path, the remaining segments are resolved with get
 * only.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.jpa;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Fetch;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.Join;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.metamodel.Attribute;
import jakarta.persistence.metamodel.Attribute.PersistentAttributeType;
import jakarta.persistence.metamodel.Bindable;

import java.util.EnumSet;
import java.util.Set;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.mapping.PropertyPath;

public abstract class AbstractPropertySpecification<E> implements Specification<E> {
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute kinds treated as associations; basic and embedded attributes are not listed, so
	 * they are read with get rather than joined.
	 */
	private static final Set<PersistentAttributeType> ASSOCIATION_TYPES = EnumSet.of(
			PersistentAttributeType.ELEMENT_COLLECTION, PersistentAttributeType.ONE_TO_ONE,
			PersistentAttributeType.ONE_TO_MANY, PersistentAttributeType.MANY_TO_ONE, PersistentAttributeType.MANY_TO_MANY
	);

	private String property;

	public AbstractPropertySpecification(String property) {
		this.property = property;
	}

	protected abstract Predicate createPredicate(Expression<?> expression, CriteriaBuilder criteriaBuilder);

	/**
	 * Example: for "owner.name" where owner is MANY_TO_ONE, get("owner") has an association model,
	 * so "name" is followed from a LEFT join on owner.
	 */
	private Expression<?> followPath(From<?, ?> from, PropertyPath propertyPath) {
		String segment = propertyPath.getSegment();

		Path<?> path = from.get(segment);
		// If the attribute is already LEFT-fetched, no join is added and the walk continues from
		// the plain path returned by get.
		if (requiresJoin(path) && !isAlreadyFetched(from, segment)) {
			Join<?, ?> join = getOrCreateJoin(from, segment);

			return propertyPath.hasNext() ? followPath(join, propertyPath.next()) : join;
		} else {
			return propertyPath.hasNext() ? followPath(path, propertyPath.next()) : path;
		}
	}

	/**
	 * This overload never joins, so an association reached after a non-joined segment is navigated
	 * with get alone.
	 */
	private Expression<?> followPath(Path<?> path, PropertyPath propertyPath) {
		Path<?> nestedPath = path.get(propertyPath.getSegment());

		return propertyPath.hasNext() ? followPath(nestedPath, propertyPath.next()) : nestedPath;
	}

	/**
	 * Reuse lets several specifications on the same association share one LEFT join; joins of
	 * other types are not matched and a new LEFT join is added beside them.
	 */
	private Join<?, ?> getOrCreateJoin(From<?, ?> from, String attribute) {
		for (Join<?, ?> join : from.getJoins()) {
			if (join.getJoinType() == JoinType.LEFT && attribute.equals(join.getAttribute().getName())) {
				return join;
			}
		}

		// A LEFT join keeps root rows whose association is null or empty, so the join by itself
		// filters nothing out.
		return from.join(attribute, JoinType.LEFT);
	}

	private boolean isAlreadyFetched(From<?, ?> from, String attribute) {
		for (Fetch<?, ?> fetch : from.getFetches()) {
			if (fetch.getJoinType() == JoinType.LEFT && attribute.equals(fetch.getAttribute().getName())) {
				return true;
			}
		}

		return false;
	}

	private boolean requiresJoin(Path<?> path) {
		Bindable<?> model = path.getModel();

		// Only metamodel Attributes of an association kind qualify; other Bindable models always
		// yield false.
		return model instanceof Attribute && ASSOCIATION_TYPES.contains(((Attribute<?, ?>) model).getPersistentAttributeType());
	}

	@Override
	public Predicate toPredicate(Root<E> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
		// PropertyPath.from checks each segment against the entity type and throws for unknown
		// properties before any criteria are built.
		PropertyPath propertyPath = PropertyPath.from(property, root.getJavaType());
		Expression<?> expression = followPath(root, propertyPath);

		return createPredicate(expression, criteriaBuilder);
	}
}
