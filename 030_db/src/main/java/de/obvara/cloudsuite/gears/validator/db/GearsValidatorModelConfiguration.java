/*
 * Registers JPA entity and repository scanning for the packages of certificates, certificate
 * library items, file nodes and the validator's own model, and supplies a Liquibase bean that
 * creates the tables. Scanning works per package of each listed class, so ConformityRule and its
 * repository are picked up through Transformation's package.
 */
package de.obvara.cloudsuite.gears.validator.db;

import de.obvara.cloudsuite.gears.validator.db.model.Transformation;
import de.obvara.cloudsuite.gears.validator.db.model.TransformationRepository;
import de.obvara.model.common.file.DBNode;
import de.obvara.model.common.file.DBNodeRepository;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.security.certificate.library.db.model.CLItem;
import de.obvara.security.certificate.library.db.model.CLItemRepository;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * Creates model related components required when using JPA.
 *
 */
@EntityScan(basePackageClasses = {Certificate.class, CLItem.class, DBNode.class, Transformation.class})
@EnableJpaRepositories(basePackageClasses = {CertificateRepository.class, CLItemRepository.class, DBNodeRepository.class, TransformationRepository.class})
public class GearsValidatorModelConfiguration {

	/**
	 * Enabling integration with Liquibase creates database tables.
	 *
	 */
	@Bean
	SpringLiquibase liquibase(DataSource dataSource) {
		SpringLiquibase liquibase = new SpringLiquibase();
		// Liquibase applies its changes to the same DataSource that JPA uses, so the tables exist
		// before the repositories run queries.
		liquibase.setDataSource(dataSource);
		// The master changelog is loaded from the classpath, so it has to be packaged in this
		// module's resources under that path.
		liquibase.setChangeLog("classpath:/de/obvara/cloudsuite/gears/validator/db/db.changelog-master.xml");
		return liquibase;
	}

}
