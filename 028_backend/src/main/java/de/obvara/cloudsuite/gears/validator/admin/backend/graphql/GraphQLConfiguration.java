/*
 * Builds the executable GraphQL schema and the engine that runs it. The listed schema files are
 * parsed from the classpath and merged into one registry. Every WiringContributor bean then
 * registers fetchers on shared Query and Mutation builders before the two custom scalars are
 * added. The engine wraps each operation in a transaction through TransactionInstrumentation, and
 * a default sanitizer bean is exposed.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.GraphQL;
import graphql.schema.GraphQLSchema;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeDefinitionRegistry;
import graphql.schema.idl.TypeRuntimeWiring;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.transaction.PlatformTransactionManager;

@ComponentScan
public class GraphQLConfiguration {

	/**
	 * A new schema file must be added here, or its types are never merged into the registry.
	 */
	private static final String[] SCHEMAS = {
			"Base.graphql",
			"Specifications.graphql",
			"Certificate.graphql",
			"Resource.graphql",
			"ConformityRule.graphql",
			"Transformation.graphql",
	};

	@Bean
	public GraphQL graphQL(GraphQLSchema schema, PlatformTransactionManager transactionManager) {
		return GraphQL.newGraphQL(schema)
				.instrumentation(new TransactionInstrumentation(transactionManager))
				.build();
	}

	@Bean
	public GraphQLSchema graphQLSchema(Collection<WiringContributor> contributors) throws IOException {
		TypeDefinitionRegistry types = new TypeDefinitionRegistry();
		for (String schema : SCHEMAS) {
			types.merge(parseSchema(schema));
		}

		RuntimeWiring.Builder wiringBuilder = RuntimeWiring.newRuntimeWiring();
		TypeRuntimeWiring.Builder queryWiringBuilder = TypeRuntimeWiring.newTypeWiring("Query");
		TypeRuntimeWiring.Builder mutationWiringBuilder = TypeRuntimeWiring.newTypeWiring("Mutation");

		// All contributors write into the same two builders, so those builders are attached to the
		// runtime wiring only after every contributor has run.
		for (WiringContributor contributor : contributors) {
			contributor.contributeWiring(wiringBuilder, queryWiringBuilder, mutationWiringBuilder);
		}
		RuntimeWiring wiring = wiringBuilder
				.scalar(CustomTypes.BASE64)
				.scalar(CustomTypes.BIG_INTEGER)
				.type(queryWiringBuilder)
				.type(mutationWiringBuilder)
				.build();

		return new SchemaGenerator().makeExecutableSchema(types, wiring);
	}

	private TypeDefinitionRegistry parseSchema(String path) throws IOException {
		// Passing the class resolves the relative path against this class's package.
		Resource resource = new ClassPathResource(path, getClass());
		// Try-with-resources closes the reader and the stream even when parsing throws.
		try (
				InputStream stream = resource.getInputStream();
				Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return new SchemaParser().parse(reader);
		}
	}

	@Bean
	public ExecutionResultSanitizer executionResultSanitizer() {
		return new DefaultExecutionResultSanitizer();
	}
}
