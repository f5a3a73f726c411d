/*
 * Tests that FontconfigFontStore registers the system fonts it finds together with their font
 * file. Files that cannot be read as fonts, or do not exist, register nothing. Registered fonts
 * are collected in a map keyed by PostScript name.
 */
package de.obvara.cwt.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.obvara.cwt.freetype.Library;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 036: system fonts found by Fontconfig are registered with their font files; files that are no
 * font programs are skipped.
 */
class FontconfigFontStoreTest {

	private final Map<String, IFont> fonts = new HashMap<>();

	/**
	 * Registry as a lambda that records each font under its PostScript name; a later font with the
	 * same name replaces the earlier one.
	 */
	private final IFontRegistry registry = font -> fonts.put(font.getFontNamePostScript(), font);

	@Test
	void registersSystemFontsWithTheirFiles() {
		Path dejaVu = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		FontconfigFontStore store = new FontconfigFontStore();
		// The test is skipped, not failed, where Fontconfig is unsupported or the DejaVu file is
		// absent.
		assumeTrue(store.isSupported() && Files.exists(dejaVu), "needs Linux with DejaVu fonts");
		store.load(new Library(), registry);
		IFont font = fonts.get("DejaVuSans");
		assertEquals(dejaVu.toString(), font.getFontProgram().getLocator().getFullName());
	}

	@Test
	void skipsFilesThatAreNoFonts(@TempDir Path dir) throws Exception {
		Path noFont = Files.write(dir.resolve("broken.ttf"), "no font".getBytes());
		// A file holding plain text and a path to a missing file both pass without an exception
		// and without a registration.
		new FontconfigFontStore().loadFontUnchecked(new Library(), registry, noFont.toString());
		new FontconfigFontStore().loadFontUnchecked(new Library(), registry, dir.resolve("missing.ttf").toString());
		assertTrue(fonts.isEmpty());
	}
}
