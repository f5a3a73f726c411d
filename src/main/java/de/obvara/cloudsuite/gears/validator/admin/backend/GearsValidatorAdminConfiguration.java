package de.obvara.cloudsuite.gears.validator.admin.backend;

import de.obvara.cloudsuite.gears.validator.admin.backend.graphql.GraphQLConfiguration;
import de.obvara.cloudsuite.gears.validator.admin.backend.web.GraphQLController;
import de.obvara.cloudsuite.gears.validator.db.GearsValidatorModelConfiguration;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

/**
 * The validator admin backend: JPA (EclipseLink) on the validator's model (rules, report
 * templates, certificates), the GraphQL schema with its wirings and the GraphQL endpoint. Its
 * defaults (port, the H2 database) are in validator-admin.properties beside it.
 */
@Configuration
@Import({ EclipseLinkJpaConfiguration.class, GearsValidatorModelConfiguration.class, GraphQLConfiguration.class,
		GraphQLController.class })
@PropertySource("classpath:/de/obvara/cloudsuite/gears/validator/admin/backend/validator-admin.properties")
public class GearsValidatorAdminConfiguration {

}
