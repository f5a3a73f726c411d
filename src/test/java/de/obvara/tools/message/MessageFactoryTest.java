/*
 * Tests message bundle lookup from properties files written into a temporary directory and loaded
 * through class loaders. A combined factory takes a text from its first factory, then its second,
 * and finally falls back to the key. A factory registered in the service locator is consulted even
 * by a bundle created before the registration. The NLS factory picks the file that matches the
 * locale pushed on the NLS context. A last test checks how locales map to LCIDs.
 */
package de.obvara.tools.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageFactoryTest {

	/**
	 * write() stores every file under test/g5 so that a bundle with this dotted name finds them.
	 */
	static private final String NAME = "test.g5.messages";

	@TempDir
	Path dir;

	/**
	 * Creates the sub/test/g5 folders if needed, writes the file and returns a class loader rooted
	 * at dir/sub. A second call with the same sub adds a file to the same root, so its loader sees
	 * both files; nlsFactoryFollowsPushedLocale relies on this.
	 */
	private ClassLoader write(String sub, String file, String text) throws IOException {
		Path base = Files.createDirectories(dir.resolve(sub).resolve("test/g5"));
		Files.writeString(base.resolve(file), text);
		return BasicMessageBundleFactory.createClassLoader(null, dir.resolve(sub).toString());
	}

	private BasicMessageBundleFactory factory(ClassLoader loader) {
		BasicMessageBundleFactory factory = new BasicMessageBundleFactory();
		factory.setClassloader(loader);
		return factory;
	}

	@Test
	void combinedFactoryTakesFirstTextThenSecondThenKey() throws IOException {
		ClassLoader first = write("a", "messages.properties", "title=First\n");
		ClassLoader second = write("b", "messages.properties", "title=Second\ncount={0} cards\n");
		// A root directory that was never created gives no class loader at all.
		assertNull(BasicMessageBundleFactory.createClassLoader(null, dir.resolve("none").toString()));

		// "title" is in both files, so the first one wins; "count" exists only in the second file
		// and is formatted there (2 gives "2 cards"). "missing" is in neither file, so it comes
		// back as the key with its arguments in brackets. getCodes is the union of both files'
		// keys.
		IMessageBundle bundle = MessageTools.combineFactory(factory(first), factory(second))
				.getMessageBundle(NAME, null);
		assertEquals("First", bundle.getString("title"));
		assertEquals("2 cards", bundle.getString("count", 2));
		assertEquals("missing [x]", bundle.getString("missing", "x"));
		assertEquals(Set.of("title", "count"), bundle.getCodes());

		IMessageBundleFactory only = factory(first);
		// With null as the first factory, the other factory itself is returned, not a wrapper
		// around it.
		assertSame(only, MessageTools.combineFactory(null, only));
	}

	@Test
	void registeredFactoryIsConsultedAndDroppedAgain() throws IOException {
		ClassLoader loader = write("c", "messages.properties", "started=Started\n");
		// With no factory registered, the bundle answers with the key itself.
		IMessageBundle bundle = MessageTools.getMessageBundle(NAME, null);
		assertEquals("started", bundle.getString("started"));
		// The bundle was created before this registration but now returns the file's text, so the
		// factory is looked up when the bundle is used, not when it is made.
		ServiceLocator.get().put(IMessageBundleFactory.class, factory(loader));
		try {
			assertEquals("Started", bundle.getString("started"));
			assertEquals("Started", bundle.getMessage("started").getString());
		} finally {
			// The locator is shared across tests, so the registration is removed even if an
			// assertion fails. Afterwards the bundle answers with the key again.
			ServiceLocator.get().remove(IMessageBundleFactory.class);
		}
		assertEquals("started", bundle.getString("started"));
	}

	@Test
	void nlsFactoryFollowsPushedLocale() throws IOException {
		write("d", "messages.properties", "hello=Hello\ncount={0}\n");
		// Same root "d" as the previous line, so this loader sees the base file and the German
		// file.
		ClassLoader loader = write("d", "messages_de.properties", "hello=Hallo\n");
		NlsContextMessageBundleFactory factory = new NlsContextMessageBundleFactory();
		factory.setClassloader(loader);
		IMessageBundle bundle = factory.getMessageBundle(NAME, null);
		// The first factory's file is empty, so "count" comes from the NLS factory. Under German
		// formatting, 1234 is printed with a dot as the grouping separator.
		IMessageBundle combined = MessageTools.combineFactory(factory(write("e", "messages.properties", "")), factory)
				.getMessageBundle(NAME, null);
		NlsContext.get().pushLocale(Locale.GERMAN);
		try {
			assertEquals("Hallo", bundle.getString("hello"));
			assertEquals("1.234", combined.getString("count", 1234));
		} finally {
			NlsContext.get().popLocale();
		}
		// With Locale.ROOT pushed, the expected text depends on the JVM default locale: German
		// only when the default language is "de".
		NlsContext.get().pushLocale(Locale.ROOT);
		try {
			assertEquals(Locale.getDefault().getLanguage().equals("de") ? "Hallo" : "Hello",
					bundle.getString("hello"));
		} finally {
			NlsContext.get().popLocale();
		}
	}

	@Test
	void lcidPrefersCountryThenLanguage() {
		// An entry for language plus country is preferred when one exists. de-DE and plain German
		// get the same code, and an unknown language falls back to LCID_EN_US.
		assertEquals(0x0C07, LocaleTools.getLcid(Locale.forLanguageTag("de-AT")));
		assertEquals(0x0407, LocaleTools.getLcid(Locale.forLanguageTag("de-DE")));
		assertEquals(0x0407, LocaleTools.getLcid(Locale.GERMAN));
		assertEquals(LocaleTools.LCID_EN_US, LocaleTools.getLcid(Locale.forLanguageTag("xx")));
	}

}
