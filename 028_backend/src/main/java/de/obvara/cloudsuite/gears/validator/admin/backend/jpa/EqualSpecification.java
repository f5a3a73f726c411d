/*
 * Matches entities whose resolved property equals a fixed value, using CriteriaBuilder.equal on
 * the expression from the parent class.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.jpa;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;

public class EqualSpecification<E> extends AbstractPropertySpecification<E> {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to equal as a literal on every toPredicate call.
	 */
	private Object expected;

	public EqualSpecification(String property, Object expected) {
		super(property);
		this.expected = expected;
	}

	@Override
	protected Predicate createPredicate(Expression<?> expression, CriteriaBuilder criteriaBuilder) {
		return criteriaBuilder.equal(expression, expected);
	}
}
