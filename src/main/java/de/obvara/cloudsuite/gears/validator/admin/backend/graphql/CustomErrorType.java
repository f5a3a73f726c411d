package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.ErrorClassification;

/**
 * The error classifications of the admin backend besides those of graphql-java.
 */
public enum CustomErrorType implements ErrorClassification {

	/** A failure inside the server; details are not passed on. */
	INTERNAL_ERROR

}
