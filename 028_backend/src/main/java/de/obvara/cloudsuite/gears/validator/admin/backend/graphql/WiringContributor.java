/*
 * Implementations add type wiring and data fetchers, and every one receives the same shared Query
 * and Mutation builders.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.TypeRuntimeWiring;

public interface WiringContributor {

	void contributeWiring(RuntimeWiring.Builder wiring,
			TypeRuntimeWiring.Builder queries,
			TypeRuntimeWiring.Builder mutations);
}
