/*
 * Holds the JSON body a client posts for a GraphQL call, filled through its setters and read
 * through its getters. A field absent from the body stays null.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.web;

import java.util.Map;

/**
 * A GraphQL request as posted by a client: query, operation name and variables.
 */
public class GraphQLRequest {

	private String query;

	private String operationName;

	/**
	 * Stays null when the request carries no variables.
	 */
	private Map<String, Object> variables;

	public String getOperationName() {
		return operationName;
	}

	public String getQuery() {
		return query;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

}
