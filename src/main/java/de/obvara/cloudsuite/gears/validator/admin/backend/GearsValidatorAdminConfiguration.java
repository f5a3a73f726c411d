package de.obvara.cloudsuite.gears.validator.admin.backend;

import de.obvara.cloudsuite.gears.validator.admin.backend.graphql.GraphQLConfiguration;
import de.obvara.cloudsuite.gears.validator.admin.backend.web.GraphQLController;
import de.obvara.cloudsuite.gears.validator.db.GearsValidatorModelConfiguration;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The validator admin backend: JPA (EclipseLink) on the validator's model (rules, report
 * templates, certificates), the GraphQL schema with its wirings and the GraphQL endpoint.
 */
@Configuration
@Import({ EclipseLinkJpaConfiguration.class, GearsValidatorModelConfiguration.class, GraphQLConfiguration.class,
		GraphQLController.class })
public class GearsValidatorAdminConfiguration {

}
