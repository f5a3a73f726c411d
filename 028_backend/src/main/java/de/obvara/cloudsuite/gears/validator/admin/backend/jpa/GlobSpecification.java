/*
 * Matches a property against a glob pattern by translating it into an SQL LIKE pattern that uses
 * backslash as its escape character.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.jpa;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;

public class GlobSpecification<E> extends AbstractPropertySpecification<E> {
	private static final long serialVersionUID = 1L;

	private String pattern;

	public GlobSpecification(String property, String pattern) {
		super(property);
		this.pattern = pattern;
	}

	@Override
	protected Predicate createPredicate(Expression<?> expression, CriteriaBuilder criteriaBuilder) {
		String likePattern = globPatternToLikePattern(pattern);
		
		// as(String.class) lets non-string properties be compared as text; the escape character
		// matches the one inserted by the translation.
		return criteriaBuilder.like(expression.as(String.class), likePattern, '\\');
	}
	
	/**
	 * * becomes %, ? becomes _, and a backslash makes the next character literal; literal %, _ and
	 * \ get a backslash prefix. Example: a\*b_% gives a*b\_\%. A trailing lone backslash is kept
	 * as an escaped backslash.
	 */
	private String globPatternToLikePattern(String globPattern) {
		StringBuilder likePattern = new StringBuilder();
		int length = globPattern.length();
		
		for (int i = 0; i < length; i++) {
			char c = globPattern.charAt(i);
			
			if (c == '*') {
				likePattern.append('%');
			} else if (c == '?') {
				likePattern.append('_');
			} else {
				if (c == '\\' && ++i < length) {
					c = globPattern.charAt(i);
				}
				
				if (c == '%' || c == '_' || c == '\\') {
					likePattern.append('\\');
				}
				
				likePattern.append(c);
			}
		}
		
		return likePattern.toString();
	}
}
