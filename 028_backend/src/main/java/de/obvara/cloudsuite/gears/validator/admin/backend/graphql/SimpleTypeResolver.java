/*
 * Resolves an abstract GraphQL type to the schema object type named exactly like the fetched
 * object's simple class name; a null object yields null.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.TypeResolutionEnvironment;
import graphql.schema.GraphQLObjectType;
import graphql.schema.TypeResolver;

public class SimpleTypeResolver implements TypeResolver {

	@Override
	public GraphQLObjectType getType(TypeResolutionEnvironment environment) {
		Object object = environment.getObject();
		if (object == null) {
			return null;
		}
		String typeName = object.getClass().getSimpleName();
		return environment.getSchema().getObjectType(typeName);
	}
}
