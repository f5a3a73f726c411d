/*
 * Under the "dbkeystore" profile, sets up JPA persistence for the database keystore and creates
 * its schema with Liquibase. It pulls in the EclipseLink JPA, DB keystore and certificate library
 * database configurations. It also scans entities and enables repositories in the packages of the
 * certificate, library item and file node classes.
 */
package de.obvara.cloudsuite.gears.keystore.db;

import de.obvara.model.common.file.DBNode;
import de.obvara.model.common.file.DBNodeRepository;
import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.CertificateRepository;
import de.obvara.security.certificate.library.db.config.CertificateLibraryDBConfiguration;
import de.obvara.security.certificate.library.db.model.CLItem;
import de.obvara.security.certificate.library.db.model.CLItemRepository;
import de.obvara.security.virtualkeystore.db.DBKeyStoreConfiguration;
import de.obvara.spring.eclipselink.EclipseLinkJpaConfiguration;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@Profile({ "dbkeystore" })
@Import({
	EclipseLinkJpaConfiguration.class,
	DBKeyStoreConfiguration.class,
	CertificateLibraryDBConfiguration.class,
})
@EntityScan(basePackageClasses = { Certificate.class, CLItem.class, DBNode.class })
@EnableJpaRepositories(basePackageClasses = { CertificateRepository.class, CLItemRepository.class, DBNodeRepository.class })
public class GearsKeyStoreModelConfiguration {

	// Runs the master changelog against the context's DataSource, so the tables the repositories
	// use are created or updated with the context.
	@Bean
	SpringLiquibase liquibase(DataSource dataSource) {
		SpringLiquibase springLiquibase = new SpringLiquibase();
		springLiquibase.setDataSource(dataSource);
		// The classpath location must match where the changelog resource is packaged, or Liquibase
		// cannot load it.
		springLiquibase.setChangeLog("classpath:/de/obvara/cloudsuite/gears/keystore/db/db.changelog-master.xml");
		return springLiquibase;
	}

}
