/*
 * Checks a preferences factory that stacks scopes. A USER scope is stored as properties files in a
 * temporary directory, an in-memory SPRING scope sits below it, and a DEFAULT scope is the last
 * fallback. Reads try USER, then SPRING, then DEFAULT; writes land only in USER. A factory with no
 * writable scope still keeps changes in memory for the same factory.
 */
package de.obvara.tools.preferences.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.NullPreferences;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScopedPreferencesFactoryTest {

	@TempDir
	Path dir;

	/**
	 * SPRING is registered with false and the USER directory with true; the tests show writes
	 * reaching only the directory scope.
	 */
	protected ScopedPreferencesFactory createFactory(MemoryPreferences spring) {
		ScopedPreferencesFactory factory = new ScopedPreferencesFactory();
		// The main name becomes the folder under the directory that holds the main node's files.
		factory.setMainName("de.obvara.prefs.common");
		factory.registerPreferences("SPRING", spring, false);
		factory.registerPreferenceDirectory("USER", new FileLocator(dir.toString()), true);
		return factory;
	}

	@Test
	void lookupOrderUserThenSpringThenDefault() {
		MemoryPreferences spring = new MemoryPreferences();
		spring.node("net").put("port", "81");
		spring.node("net").put("host", "spring-host");
		ScopedPreferencesFactory factory = createFactory(spring);
		IPreferences net = factory.getRoot().node("net");

		// restrict("DEFAULT") writes only to the default scope. Its port 80 is hidden by SPRING's
		// 81, while "type" exists only there and so is found.
		net.restrict("DEFAULT").put("port", 80);
		net.restrict("DEFAULT").put("type", "direct");
		assertEquals("direct", net.get("type"));
		assertEquals(81, net.getInt("port", 0));

		// The write goes to USER, which is read first, so 8080 now hides SPRING's 81.
		net.putInt("port", 8080);
		assertEquals(8080, net.getInt("port", 0));
		assertEquals("81", spring.node("net").get("port"), "writes go to the writable scope only");
		assertEquals("spring-host", net.get("host"));
		// A scope name that was never registered gives the shared NullPreferences.ACTIVE.
		assertSame(NullPreferences.ACTIVE, net.restrict("NONE"));
	}

	@Test
	void userScopeIsStoredInTheDirectory() throws Exception {
		IPreferences main = createFactory(new MemoryPreferences()).getMain();
		main.node("smartcard").putBoolean("autostart", true);
		// A leading "/" makes the path start at the root rather than under the main node, which is
		// why the reread goes through getRoot.
		main.node("/other/x").put("k", "v");
		main.node("smartcard").put("gone", "1");
		// Putting null removes the key, so the reread sees neither its value nor the key in
		// keys().
		main.node("smartcard").put("gone", null);

		assertTrue(new File(dir.toFile(), "de.obvara.prefs.common/smartcard/preferences.properties").isFile());
		// A fresh factory over the same directory reads back what the first one stored.
		ScopedPreferencesFactory reread = createFactory(new MemoryPreferences());
		IPreferences smartcard = reread.getMain().node("smartcard");
		assertTrue(smartcard.getBoolean("autostart", false));
		assertNull(smartcard.get("gone"));
		assertArrayEquals(new String[] { "autostart" }, smartcard.keys());
		assertEquals("v", reread.getRoot().node("other").node("x").get("k"));
	}

	@Test
	void withoutWritableScopeChangesStayInMemory() {
		// No scopes are registered here.
		ScopedPreferencesFactory factory = new ScopedPreferencesFactory();
		IPreferences node = factory.getRoot().node("a");
		assertFalse(node.getBoolean("b"));
		node.putBoolean("b", true);
		assertTrue(factory.getRoot().node("a").getBoolean("b"));
		// A missing key in the DEFAULT scope gives the default passed to get.
		assertEquals("x", node.restrict("DEFAULT").get("c", "x"));
	}
}
