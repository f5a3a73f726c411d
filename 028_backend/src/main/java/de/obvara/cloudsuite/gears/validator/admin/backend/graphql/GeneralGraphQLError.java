/*
 * Carries only a classification and a message, so it exposes no exception detail; the sanitizer
 * appends it in place of dropped internal errors.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.ErrorClassification;
import graphql.GraphQLError;
import graphql.language.SourceLocation;

import java.util.List;

/**
 * Representation of general errors to be returned to the user.
 */
public class GeneralGraphQLError implements GraphQLError {

	private static final long serialVersionUID = 5624954269275420581L;

	private ErrorClassification errorType;
	private String message;

	public GeneralGraphQLError(ErrorClassification errorType, String message) {
		this.errorType = errorType;
		this.message = message;
	}

	@Override
	public ErrorClassification getErrorType() {
		return errorType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public List<SourceLocation> getLocations() {
		// No source location is attached, and callers receive null rather than an empty list.
		return null;
	}
}
