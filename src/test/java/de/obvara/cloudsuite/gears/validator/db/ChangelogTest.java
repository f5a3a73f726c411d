/*
 * Applies the validator's and then the key store's Liquibase master changelog to one in-memory H2
 * database, then checks the resulting tables and the recorded changeset ids. update runs a
 * changelog at once, and query collects the first column of each row as a string.
 */
package de.obvara.cloudsuite.gears.validator.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import liquibase.integration.spring.SpringLiquibase;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The database changelogs the code names: the validator's (030) and the key store's (021, profile
 * "dbkeystore") share the common model, which one database gets once.
 */
class ChangelogTest {

	/**
	 * afterPropertiesSet performs the update immediately, so each call has applied its changelog
	 * before it returns.
	 */
	static void update(SingleConnectionDataSource dataSource, String changeLog) throws Exception {
		SpringLiquibase liquibase = new SpringLiquibase();
		liquibase.setDataSource(dataSource);
		liquibase.setChangeLog(changeLog);
		liquibase.setResourceLoader(new DefaultResourceLoader());
		liquibase.afterPropertiesSet();
	}

	static List<String> query(Connection connection, String sql) throws Exception {
		List<String> result = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
			while (rows.next()) {
				result.add(rows.getString(1));
			}
		}
		return result;
	}

	@Test
	void validatorAndKeyStoreChangelogsShareTheModel() throws Exception {
		// suppressClose=true keeps the single connection open through both Liquibase runs; the
		// in-memory database lives only as long as that connection.
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource(
				"jdbc:h2:mem:changelogs;MODE=LEGACY", "sa", "", true);
		try {
			update(dataSource, "classpath:/de/obvara/cloudsuite/gears/validator/db/db.changelog-master.xml");
			update(dataSource, "classpath:/de/obvara/cloudsuite/gears/keystore/db/db.changelog-master.xml");
			Connection connection = dataSource.getConnection();
			// The escaped underscore matches only names starting with "T_", which leaves out
			// Liquibase's own bookkeeping tables.
			assertEquals(List.of("T_CERTIFICATE", "T_CLITEM", "T_CONFORMITYRULE", "T_DBNODE", "T_KEY", "T_KEYREF",
					"T_TRANSFORMATION"),
					query(connection, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"
							+ " AND TABLE_NAME LIKE 'T\\_%' ORDER BY TABLE_NAME"));
			// One row per changeset id: model-1 is recorded once even though both changelogs name
			// it.
			assertEquals(List.of("model-1", "validator-1"),
					query(connection, "SELECT ID FROM DATABASECHANGELOG ORDER BY ID"));
		} finally {
			// Closes the kept connection, which drops the in-memory database.
			dataSource.destroy();
		}
	}

}
