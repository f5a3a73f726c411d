/*
 * Strips from a GraphQL result every data-fetching error whose cause is not a
 * ClientErrorException, keeps all other errors, and copies the rest of the result unchanged
 * through the builder's from().
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.ExceptionWhileDataFetching;
import graphql.ExecutionResult;
import graphql.ExecutionResultImpl;
import graphql.GraphQLError;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DefaultExecutionResultSanitizer implements ExecutionResultSanitizer {

	@Override
	public ExecutionResult sanitize(ExecutionResult result) {
		List<GraphQLError> errors = sanitize(result.getErrors());
		return ExecutionResultImpl.newExecutionResult().from(result).errors(errors).build();
	}

	private List<GraphQLError> sanitize(List<GraphQLError> errors) {
		List<GraphQLError> sanitizedErrors = errors.stream()
				.filter(this::isClientError)
				.collect(Collectors.toCollection(ArrayList::new));

		// If anything was dropped, one generic internal error replaces all of them; for example,
		// three errors with two server-side ones become one client error plus one generic error.
		if (sanitizedErrors.size() < errors.size()) {
			sanitizedErrors.add(new GeneralGraphQLError(CustomErrorType.INTERNAL_ERROR,
					"Internal error(s) while executing query"));
		}

		return sanitizedErrors;
	}

	private boolean isClientError(GraphQLError error) {
		if (error instanceof ExceptionWhileDataFetching) {
			Throwable exception = ((ExceptionWhileDataFetching) error).getException();
			return exception instanceof ClientErrorException;
		} else {
			return true;
		}
	}
}
