/*
 * Serves POST /graphql with JSON in and out, running the request on the injected GraphQL engine
 * asynchronously. A missing query becomes an empty string and missing variables become an empty
 * map before the ExecutionInput is built. The result is passed to the sanitizer first and only
 * then converted to the specification map. Returning the Future lets Spring MVC finish the
 * response when execution completes.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.web;

import de.obvara.cloudsuite.gears.validator.admin.backend.graphql.ExecutionResultSanitizer;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Future;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
public class GraphQLController {
	@Autowired
	private GraphQL graphQL;
	
	@Autowired
	private ExecutionResultSanitizer executionResultSanitizer;
	
	@PostMapping(path = "graphql", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	public Future<Map<String, Object>> executePost(@RequestBody GraphQLRequest graphQLRequest) {
		String query = graphQLRequest.getQuery();
		if (query == null) {
			query = "";
		}
		
		// A null operation name is passed on unchanged to the engine.
		String operationName = graphQLRequest.getOperationName();
		Map<String, Object> variables = graphQLRequest.getVariables();
		if (variables == null) {
			variables = Collections.emptyMap();
		}
		
		ExecutionInput executionInput = ExecutionInput
				.newExecutionInput()
				.query(query)
				.operationName(operationName)
				.variables(variables)
				.build();
		
		// Order matters: sanitize works on the ExecutionResult, and toSpecification then turns it
		// into the data, errors and extensions map written as JSON.
		return graphQL
				.executeAsync(executionInput)
				.thenApply(executionResultSanitizer::sanitize)
				.<Map<String, Object>>thenApply(ExecutionResult::toSpecification);
	}
}
