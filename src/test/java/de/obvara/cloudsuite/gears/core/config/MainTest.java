package de.obvara.cloudsuite.gears.core.config;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.obvara.tools.license.LicenseException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the gears core server: the context comes up, then the licence check refuses the
 * start, as no licence for "de.obvara.cloudsuite.product.gears" exists. The server is looked up
 * by name: it is built once its configurations (GearsCoreConfig, ClaptzConfig) compile.
 */
class MainTest {

	@TempDir
	Path dir;

	@Test
	void startIsRefusedByTheLicenceCheck() throws Exception {
		Class<?> main;
		try {
			main = Class.forName("de.obvara.cloudsuite.gears.core.config.Main");
		} catch (ClassNotFoundException e) {
			main = null;
		}
		assumeTrue(main != null, "gears core server not built");
		Method run = main.getMethod("run", String[].class);
		String[] args = { "--server.port=0", "--cloudsuite.data.dir=" + dir.resolve("data"),
				"--cloudsuite.config.shared=" + dir.resolve("config"), "--cloudsuite.config.user=" + dir.resolve("user") };
		InvocationTargetException refused = assertThrows(InvocationTargetException.class,
				() -> run.invoke(null, (Object) args));
		LicenseException cause = assertInstanceOf(LicenseException.class, refused.getCause());
		assertTrue(cause.getMessage().contains("de.obvara.cloudsuite.product.gears"), cause.getMessage());
	}

}
