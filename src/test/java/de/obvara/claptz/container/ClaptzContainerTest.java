/*
 * Writes three instrument folders, each holding an instrument.xml, into a temporary directory and
 * starts a ClaptzContainer on them. It checks which factories land in the process-wide Outlet and
 * which items reach a test extension point handler. The "if" conditions on instruments, factories
 * and items are checked both ways: first with nothing defined, then with "extra" defined on a
 * second container. Stopping a container must unregister its factories and delete the items it
 * installed. A missing factory class and an extension to an unknown point must not stop the start.
 */
package de.obvara.claptz.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.report.base.DocumentReportCreatorFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.infoset.IElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClaptzContainerTest {

	/** Records the items it is given. */
	public static class RecordingHandler extends ExtensionPointHandlerAdapter {

		/**
		 * Static, so every handler instance the container creates writes to the same list; it is
		 * cleared after each test.
		 */
		static final List<String> INSTALLED = new ArrayList<>();

		@Override
		protected Object basicInstallDelete(IExtension extension, IElement element) {
			// List.remove(Object) removes only the first equal name.
			INSTALLED.remove(element.attributeValue("name", null));
			return null;
		}

		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {
			INSTALLED.add(element.attributeValue("name", null));
			return element;
		}
	}

	@TempDir
	Path dir;

	@AfterEach
	void clear() {
		// Outlet is process-wide, so without this the factories registered here would outlive the
		// test.
		Outlet.get().clear();
		RecordingHandler.INSTALLED.clear();
	}

	/**
	 * Creates folder/instrument.xml under the temp dir and writes the XML in UTF-8.
	 */
	private void write(String folder, String xml) throws Exception {
		File instrument = new File(dir.toFile(), folder);
		instrument.mkdirs();
		Files.writeString(new File(instrument, "instrument.xml").toPath(), xml, StandardCharsets.UTF_8);
	}

	@Test
	void installsFactoriesAndExtensionsOfTheInstruments() throws Exception {
		write("a", "<instrument id=\"a\">"
				+ "<extension point=\"de.obvara.tools.factory.Outlet\">"
				+ "<factory id=\"rc\" class=\"de.obvara.report.base.DocumentReportCreatorFactory\"/>"
				+ "<factory id=\"alias\" class=\"de.obvara.report.base.DocumentReportCreatorFactory\" if=\"extra\"/>"
				+ "<factory class=\"no.such.Factory\"/>"
				+ "</extension>"
				+ "<extensionPoint id=\"test.point\" class=\"" + RecordingHandler.class.getName() + "\"/>"
				+ "</instrument>");
		write("b", "<instrument id=\"b\">"
				+ "<extension point=\"test.point\"><item name=\"one\"/><item name=\"two\" if=\"!extra\"/></extension>"
				+ "<extension point=\"unknown.point\"><item name=\"x\"/></extension>"
				+ "</instrument>");
		write("c", "<instrument id=\"c\" if=\"extra\"><extension point=\"test.point\"><item name=\"c\"/></extension></instrument>");

		ClaptzContainer container = new ClaptzContainer();
		container.addInstrumentProvider(new InstrumentXFSProvider(dir.toFile()));
		container.start();

		// Instrument c is conditional on "extra", so only a and b load.
		assertEquals(2, container.getInstruments().size());
		assertTrue(Outlet.get().lookupFactory("rc") instanceof DocumentReportCreatorFactory);
		// The "alias" factory is conditional on "extra" and is skipped.
		assertNull(Outlet.get().lookupFactory("alias"));
		// "two" is installed because "!extra" holds while nothing is defined.
		assertEquals(List.of("one", "two"), RecordingHandler.INSTALLED);

		container.stop();
		// Stop has unregistered the factory and deleted both items.
		assertNull(Outlet.get().lookupFactory("rc"));
		assertTrue(RecordingHandler.INSTALLED.isEmpty());

		// A fresh container on the same directory, run after the first has been stopped.
		ClaptzContainer defined = new ClaptzContainer();
		defined.addInstrumentProvider(new InstrumentXFSProvider(dir.toFile()));
		defined.ppDefine("extra");
		defined.start();
		assertEquals(3, defined.getInstruments().size());
		assertNotNull(Outlet.get().lookupFactory("alias"));
		// With "extra" defined, "two" drops out, and c's item follows b's.
		assertEquals(List.of("one", "c"), RecordingHandler.INSTALLED);
		defined.stop();
	}

}
