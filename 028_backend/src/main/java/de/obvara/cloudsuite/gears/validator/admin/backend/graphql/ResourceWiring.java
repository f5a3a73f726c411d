/*
 * Registers a type resolver for the Resource type, which picks the concrete schema object type by
 * the Java class's simple name; it adds no query or mutation fetchers.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.TypeRuntimeWiring;

import org.springframework.stereotype.Component;

@Component
public class ResourceWiring extends AbstractWiring {

	@Override
	public void contributeWiring(RuntimeWiring.Builder wiring,
	                             TypeRuntimeWiring.Builder queries,
	                             TypeRuntimeWiring.Builder mutations) {
		wiring.type(TypeRuntimeWiring.newTypeWiring("Resource")
		                             .typeResolver(new SimpleTypeResolver()));
	}
}
