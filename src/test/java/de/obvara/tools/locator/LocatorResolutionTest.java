/*
 * Checks how locators are made from names and values. BasicLocatorFactory maps classpath: names,
 * file URIs and plain paths, and ClassResourceLocator resolves against a class.
 * FileLocatorFactory.DATADIR resolves against the shared FileEnvironment, LookupLocatorFactory
 * tries several factories in turn, and LocatorTools builds locators from objects and separated
 * lists. The one test that replaces the shared FileEnvironment restores it in finally.
 */
package de.obvara.tools.locator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.StandardFileEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocatorResolutionTest {

	@TempDir
	Path tmp;

	@Test
	void basicFactoryResolvesClasspathFileUriAndPath() throws IOException {
		// A classpath: prefix yields a class loader resource; the JDK's own Object.class is used
		// so the resource is present.
		ILocator resource = BasicLocatorFactory.get().createLocator("classpath:java/lang/Object.class");
		assertInstanceOf(ClassLoaderResourceLocator.class, resource);
		assertTrue(resource.exists());
		assertEquals("Object.class", resource.getName());
		assertEquals("class", resource.getType());
		assertTrue(resource.getInputStream().read() >= 0);

		// A missing resource still yields a locator, which reports that it does not exist, throws
		// FileNotFoundException on reading and IOException on writing.
		ILocator missing = BasicLocatorFactory.get().createLocator("classpath:/no/such/thing.txt");
		assertFalse(missing.exists());
		assertThrows(FileNotFoundException.class, missing::getInputStream);
		assertThrows(IOException.class, missing::getOutputStream);

		// The file name contains a space, which the URI form escapes, yet the URI and the plain
		// path both resolve to this file.
		File file = tmp.resolve("a b.txt").toFile();
		ILocator byUri = BasicLocatorFactory.get().createLocator(file.toURI().toString());
		assertEquals(file.getAbsolutePath(), byUri.getFullName());
		ILocator byPath = BasicLocatorFactory.get().createLocator(file.getPath());
		assertEquals(file.getPath(), byPath.getPath());
		// LocatorFactory.get returns the very same basic factory instance.
		assertSame(BasicLocatorFactory.get(), LocatorFactory.get());
	}

	@Test
	void classResourceLocatorNamesRelativeAndAbsolute() {
		ClassResourceLocator absolute = new ClassResourceLocator(getClass(), "/java/lang/Object.class");
		assertTrue(absolute.exists());
		// Without a leading slash the name is resolved relative to the test class's package, where
		// Object.class does not exist.
		assertFalse(new ClassResourceLocator(getClass(), "Object.class").exists());
		ILocator parent = absolute.getParent();
		// The parent of an absolute resource is its directory without a trailing slash, and
		// children resolve inside it.
		assertEquals("/java/lang", parent.getPath());
		assertTrue(parent.getChild("String.class").exists());
	}

	@Test
	void classResourceRootHasNoParent() {
		// a walk up the ancestors ends at "/"
		assertNull(new ClassResourceLocator(getClass(), "/java").getParent().getParent());
	}

	@Test
	void fileFactoriesResolveAgainstEnvironment() throws IOException {
		File data = tmp.resolve("data").toFile();
		// The data directory is overridden through an anonymous subclass; setShared(null) in
		// finally undoes this for other tests.
		FileEnvironment.setShared(new StandardFileEnvironment() {
			@Override
			public File getDataDir() {
				return data;
			}
		});
		try {
			ILocator relative = FileLocatorFactory.DATADIR.createLocator("ids/x.jks");
			// Relative names are joined onto the data directory, while absolute paths are kept as
			// they are.
			assertEquals(new File(data, "ids/x.jks").getAbsolutePath(), relative.getFullName());
			String absolutePath = tmp.resolve("abs.bin").toFile().getAbsolutePath();
			assertEquals(absolutePath, FileLocatorFactory.DATADIR.createLocator(absolutePath).getFullName());
		} finally {
			FileEnvironment.setShared(null);
		}
	}

	@Test
	void lookupFactoryTakesFirstExistingElseFirstCreated() throws IOException {
		// memory gives content only for the name t, and for any other name a locator that does not
		// exist.
		ILocatorFactory memory = name -> new ByteArrayLocator(name.equals("t") ? new byte[] { 1 } : null, name);
		ILocatorFactory notFound = new FailLocatorFactory();
		ILocatorFactory files = name -> new FileLocator(tmp.resolve(name).toFile());
		// Factories are tried in the order notFound, files, then memory added afterwards. For t,
		// notFound throws and files gives a non-existing file, so the search goes on to memory,
		// whose locator exists. For u nothing exists, and the first locator created, the file, is
		// returned.
		LookupLocatorFactory lookup = new LookupLocatorFactory(new ILocatorFactory[] { notFound, files });
		lookup.addLocatorFactory(memory);

		assertInstanceOf(ByteArrayLocator.class, lookup.createLocator("t"));
		ILocator none = lookup.createLocator("u");
		assertInstanceOf(FileLocator.class, none);
		assertFalse(none.exists());
		// If every factory fails, the lookup throws FileNotFoundException itself.
		assertThrows(FileNotFoundException.class,
				() -> new LookupLocatorFactory(new ILocatorFactory[] { notFound }).createLocator("t"));
		assertThrows(FileNotFoundException.class, () -> notFound.createLocator("x"));
	}

	@Test
	void locatorToolsCreateFromValues() throws IOException {
		ILocator fallback = new ByteArrayLocator("d");
		// A null value returns the third argument, and a locator value is returned as is; a File
		// or a classpath string is turned into a locator, while an Integer throws IOException.
		assertSame(fallback, LocatorTools.createLocator(null, null, fallback));
		assertSame(fallback, LocatorTools.createLocator(fallback, null, null));
		assertInstanceOf(FileLocator.class, LocatorTools.createLocator(tmp.toFile(), null, null));
		assertInstanceOf(ClassLoaderResourceLocator.class,
				LocatorTools.createLocator("classpath:x", null, null));
		assertThrows(IOException.class, () -> LocatorTools.createLocator(42, null, null));
		// A map supplies Base64 content and a name; content that does not decode as Base64 throws
		// IOException.
		ILocator script = LocatorTools.createLocator(
				Map.of("content", Base64.getEncoder().encodeToString(new byte[] { 7 }), "name", "r.groovy"), null, null);
		assertEquals("r.groovy", script.getName());
		assertArrayEquals(new byte[] { 7 }, LocatorTools.getBytes(script));
		assertThrows(IOException.class, () -> LocatorTools.createLocator(Map.of("content", "%%"), null, null));

		// The list is split on semicolons with blank entries dropped and names trimmed, leaving
		// a.txt and b.txt.
		ILocator[] locators = LocatorTools.createLocators(" a.txt ; ;b.txt", BasicLocatorFactory.get());
		assertEquals(2, locators.length);
		assertEquals("b.txt", locators[1].getName());

		// The lookup factory built from a class loader supplier resolves classpath: names.
		ILocatorFactory lookup = LocatorTools.createLookupFactory(() -> getClass().getClassLoader());
		assertTrue(lookup.createLocator("classpath:java/lang/Object.class").exists());
		// With every argument null the name is null, not a joined string.
		assertNull(new ByteArrayLocator(null, null, null).getName());
	}

}
