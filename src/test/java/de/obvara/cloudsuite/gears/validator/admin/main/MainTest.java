package de.obvara.cloudsuite.gears.validator.admin.main;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.license.LicenseException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the validator admin server: the context comes up (database created by the
 * changelogs, GraphQL endpoint), then the licence check refuses the start, as no licence exists.
 */
class MainTest {

	@TempDir
	Path dataDir;

	@Test
	void startIsRefusedByTheLicenceCheck() {
		LicenseException refused = assertThrows(LicenseException.class, () -> new Main()
				.run(new String[] { "--server.port=0", "--cloudsuite.data.dir=" + dataDir,
						"--cloudsuite.config.shared=" + dataDir.resolve("config"),
						"--cloudsuite.config.user=" + dataDir.resolve("user") }));
		assertTrue(refused.getMessage().endsWith("start refused"), refused.getMessage());
		// spring-beans.xml declares the admin's product
		assertTrue(refused.getMessage().contains("de.obvara.cloudsuite.product.gears.validator"), refused.getMessage());
		// the context had started: the database of the validator was created in the data directory
		assertTrue(Files.exists(dataDir.resolve("db/validator.mv.db")));
	}

}
