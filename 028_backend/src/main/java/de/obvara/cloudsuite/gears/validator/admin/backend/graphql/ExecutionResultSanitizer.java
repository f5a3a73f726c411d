package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.ExecutionResult;

/**
 * Sanitizer to remove any internal implementation details from the result of query executions. Prevents leakage of
 * e.g. package names.
 */
public interface ExecutionResultSanitizer {

	/**
	 * Filters errors which might contain sensitive data from the {@code ExecutionResult}.
	 *
	 * @param result the original result.
	 * @return The sanitized result with closely inspected errors.
	 */
	ExecutionResult sanitize(ExecutionResult result);
}
