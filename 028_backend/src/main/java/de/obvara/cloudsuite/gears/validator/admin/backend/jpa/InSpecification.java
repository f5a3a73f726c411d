/*
 * Matches entities whose property equals any element of a given collection, by adding each element
 * as a value of a CriteriaBuilder.In predicate.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.jpa;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;

public class InSpecification<E> extends AbstractPropertySpecification<E> {
	private static final long serialVersionUID = 1L;

	private Iterable<?> expected;

	public InSpecification(String property, Iterable<?> expected) {
		super(property);
		this.expected = expected;
	}

	@Override
	protected Predicate createPredicate(Expression<?> expression, CriteriaBuilder criteriaBuilder) {
		CriteriaBuilder.In<Object> in = criteriaBuilder.in(expression);
		
		// The iterable is walked again on every toPredicate call; an empty one adds no values at
		// all.
		for (Object element : expected) {
			in.value(element);
		}
		
		return in;
	}
}
