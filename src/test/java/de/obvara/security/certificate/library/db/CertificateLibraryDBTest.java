/*
 * Runs the database-backed certificate library in a Spring context with an embedded H2 database, a
 * Liquibase schema and JPA, using Hibernate by default and EclipseLink in a subclassed
 * configuration. Each test builds its own context and creates certificates from generated
 * identities. Inside TransactionTemplate transactions it stores them through the virtual key store
 * and the librarian, or builds folders through the library's nodes, and then checks the rows
 * through the JPA repositories. The checks cover child order across transactions, a repeated add,
 * the parent of a new folder and the key rows left after an entry is removed.
 */
package de.obvara.security.certificate.library.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.model.common.security.KeyRefRepository;
import de.obvara.model.common.security.KeyRepository;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.library.db.config.CertificateLibraryDBConfiguration;
import de.obvara.security.certificate.library.db.librarian.CertificateLibrarian;
import de.obvara.security.certificate.library.db.model.CLCertificate;
import de.obvara.security.certificate.library.db.model.CLCertificateRepository;
import de.obvara.security.certificate.library.db.model.CLFolder;
import de.obvara.security.certificate.library.db.model.CLFolderRepository;
import de.obvara.security.certificate.library.db.model.CLItemRepository;
import de.obvara.security.certificate.library.db.node.CLFolderNode;
import de.obvara.security.certificate.library.db.node.CLNodeProvider;
import de.obvara.security.certificate.library.node.CertificateLibraryNodeTools;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.identity.Identity;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreIDEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreCertificateEntry;
import de.obvara.security.virtualkeystore.db.DBKeyStoreConfiguration;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.Args;

import jakarta.persistence.EntityManagerFactory;

import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The certificate library kept in a database (H2, schema from the model changelog): a
 * certificate added by the librarian to the library's root folder is read back from the database.
 */
class CertificateLibraryDBTest {

	@BeforeAll
	static void installProvider() {
		// Runs once, before the tests generate any identity or key.
		new BouncyCastleProviderInstaller().install();
	}

	/**
	 * Repositories from both packages are enabled because the tests read library items, folders
	 * and certificates as well as key and key reference rows.
	 */
	@Configuration
	@EnableJpaRepositories(basePackages = { "de.obvara.security.certificate.library.db.model",
			"de.obvara.model.common.security" })
	@Import({ DBKeyStoreConfiguration.class, CertificateLibraryDBConfiguration.class })
	static class Config {

		@Bean
		DataSource dataSource() {
			// A unique name gives each context its own in-memory database, so counts in one test
			// are not affected by rows from another.
			return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();
		}

		@Bean
		SpringLiquibase liquibase(DataSource dataSource) {
			SpringLiquibase liquibase = new SpringLiquibase();
			liquibase.setDataSource(dataSource);
			// The changelog creates the tables that the JPA entities map to; the entity manager
			// factory waits for this bean.
			liquibase.setChangeLog("classpath:/de/obvara/model/common/db/db.changelog-model.xml");
			return liquibase;
		}

		// Depends on liquibase so the schema exists before the persistence unit is started against
		// it.
		@Bean
		@DependsOn("liquibase")
		LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
			LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
			factory.setDataSource(dataSource);
			// Scans both the common model and the library model, so the key store's entities and
			// the library's entities share one persistence unit.
			factory.setPackagesToScan("de.obvara.model.common", "de.obvara.security.certificate.library.db.model");
			factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
			return factory;
		}

		@Bean
		PlatformTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
			// The tests' TransactionTemplate uses this manager, so each executeWithoutResult call
			// commits its own JPA transaction.
			return new JpaTransactionManager(entityManagerFactory);
		}
	}

	/** the wiring the code registers for the library (074's EclipseLink, shared cache on) */
	@Configuration
	static class EclipseLinkConfig extends Config {

		@Override
		DataSource dataSource() {
			// Each context gets a database name from the current nanosecond time.
			// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after a connection closes,
			// which matters because DriverManagerDataSource opens a new connection for each
			// request.
			return new DriverManagerDataSource("jdbc:h2:mem:cl" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;MODE=LEGACY");
		}

		@Override
		LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
			// Reuses the data source, package list and schema dependency from the base
			// configuration and changes only the vendor.
			LocalContainerEntityManagerFactoryBean factory = super.entityManagerFactory(dataSource);
			factory.setJpaVendorAdapter(new EclipseLinkJpaVendorAdapter());
			// Turns off EclipseLink weaving, so the entity classes are used as loaded, without the
			// load-time class transformation that weaving would apply.
			factory.getJpaPropertyMap().put("eclipselink.weaving", "false");
			return factory;
		}
	}

	/**
	 * Runs once per configuration class, so the ordering is checked under Hibernate and under
	 * EclipseLink.
	 */
	@ParameterizedTest
	@ValueSource(classes = { Config.class, EclipseLinkConfig.class })
	void foldersAndItemsAddedInLaterTransactionsKeepTheirOrder(Class<?> config) throws Exception {
		IX509Certificate carol = Identity.create("carol",
				Args.createNamed("certificate", Args.createNamed("commonName", "Carol"), "key", Args.createNamed("keySize", 1024)))
				.getEntity().getCertificate();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(config)) {
			CLNodeProvider provider = context.getBean(CLNodeProvider.class);
			IVirtualKeyStore keyStore = context.getBean("virtualKeyStore", IVirtualKeyStore.class);
			TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
			// Each name gets its own transaction. The null slot adds Carol's certificate instead
			// of a folder, so the library receives folder, folder, certificate, folder in that
			// order.
			for (String name : new String[] { "A", "B", null, "C" }) {
				tx.executeWithoutResult(status -> {
					if (name == null) {
						// The key store entry supplies the database certificate row that the
						// librarian then places in the library.
						DBKeyStoreCertificateEntry entry = (DBKeyStoreCertificateEntry) keyStore.createCertificateEntry(carol);
						context.getBean(CertificateLibrarian.class).addCertificate(entry.getDBCertificate());
						return;
					}
					// The root is fetched again in every transaction rather than kept from an
					// earlier one.
					ICertificateLibraryContainerNode root = provider.getCertificateLibraryNode();
					// The new folder is created first, then named and attached to the root.
					ICertificateLibraryContainerNode folder = ((CLFolderNode) root).createContainerNode();
					folder.setName(name);
					root.addChild(folder);
				});
			}

			// Items without a parent are dropped, which leaves out the root. Each child becomes
			// "index name" and the strings are sorted, which matches numeric order as long as
			// indexes stay single digits.
			List<String> children = context.getBean(CLItemRepository.class).findAll().stream()
					.filter(item -> item.getParent() != null).map(item -> item.getIndex() + " " + item.getName())
					.sorted().toList();
			// Indexes 0 to 3 follow the order of the transactions, with the certificate taking
			// slot 2 between B and C, so folders and certificates are numbered from one sequence.
			assertEquals(List.of("0 A", "1 B", "2 Carol", "3 C"), children);
		}
	}

	@Test
	void certificateAddedToLibraryReadsBackFromDatabase() throws Exception {
		IX509Certificate alice = Identity.create("alice",
				Args.createNamed("certificate", Args.createNamed("commonName", "Alice"), "key", Args.createNamed("keySize", 1024)))
				.getEntity().getCertificate();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
			CLNodeProvider provider = context.getBean(CLNodeProvider.class);
			IVirtualKeyStore keyStore = context.getBean("virtualKeyStore", IVirtualKeyStore.class);
			TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

			// The result is discarded; the node is fetched before the transaction in which the
			// librarian adds Alice.
			provider.getCertificateLibraryNode();
			tx.executeWithoutResult(status -> {
				DBKeyStoreCertificateEntry entry = (DBKeyStoreCertificateEntry) keyStore.createCertificateEntry(alice);
				context.getBean(CertificateLibrarian.class).addCertificate(entry.getDBCertificate());
				// a second add of the same certificate changes nothing
				context.getBean(CertificateLibrarian.class).addCertificate(entry.getDBCertificate());
			});

			// Only one certificate row exists after the two adds.
			assertEquals(1, context.getBean(CLCertificateRepository.class).count());
			CLCertificate stored = context.getBean(CLCertificateRepository.class).findAll().get(0);
			assertEquals("Alice", stored.getName());
			// The stored path joins the root folder's name and the certificate's name with
			// slashes.
			assertEquals("/Certificate Library Root/Alice", stored.getPath());
			// a fresh node of the root folder finds the certificate
			CLFolder folder = stored.getParent();
			// The read runs in a transaction because it walks the folder's JPA entities to collect
			// certificates.
			Set<IX509Certificate> read = tx.execute(status -> CertificateLibraryNodeTools
					.getCertificates(new CLFolderNode(provider, folder)));
			assertEquals(1, read.size());
			assertTrue(read.contains(alice));
		}
	}

	@Test
	void folderCreatedThroughNodeIsNamedAndPlaced() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
			CLFolderNode root = (CLFolderNode) context.getBean(CLNodeProvider.class).getCertificateLibraryNode();
			// The folder is created, named and added in one transaction, which commits before the
			// repository lookup.
			new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
				// as the library processor creates a group: persisted first, then named and added
				ICertificateLibraryContainerNode group = root.createContainerNode();
				group.setName("Team"); //$NON-NLS-1$
				root.addChild(group);
			});

			// Finds the folder by name among all stored folders; orElseThrow fails the test if it
			// was not persisted.
			CLFolder team = context.getBean(CLFolderRepository.class).findAll().stream()
					.filter(folder -> "Team".equals(folder.getName())).findFirst().orElseThrow(); //$NON-NLS-1$
			// Ids are compared because the root node's folder and the parent of the found folder
			// come from separate lookups.
			assertEquals(root.getFolder().getId(), team.getParent().getId());
		}
	}

	@Test
	void removedKeyEntryLeavesNoKeyBehind() throws Exception {
		KeyCertificatePair bob = Identity.create("bob", //$NON-NLS-1$
				Args.createNamed("certificate", Args.createNamed("commonName", "Bob"), "key", Args.createNamed("keySize", 1024))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				.getEntity();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
			IVirtualKeyStore keyStore = context.getBean("virtualKeyStore", IVirtualKeyStore.class); //$NON-NLS-1$
			// Stores Bob's private key under the password "pw" together with his certificate
			// chain, which adds one key row.
			IVirtualKeyStoreIDEntry entry = keyStore.createIDEntry(bob.getPrivateKey(), Secret.parse("pw"), //$NON-NLS-1$
					bob.getCertificateChain());
			assertEquals(1, context.getBean(KeyRepository.class).count());

			// Removal goes through the alias that the key store assigned; afterwards no key
			// references and no keys remain.
			keyStore.removeEntry(entry.getAlias());
			assertEquals(0, context.getBean(KeyRefRepository.class).count());
			assertEquals(0, context.getBean(KeyRepository.class).count());
		}
	}
}
