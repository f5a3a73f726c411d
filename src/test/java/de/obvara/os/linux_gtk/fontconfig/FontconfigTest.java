/*
 * Builds fontconfig patterns and object sets, and checks both the text form of a pattern and a
 * listing of outline font files. The listing test only runs where the fc-list tool exists.
 */
package de.obvara.os.linux_gtk.fontconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class FontconfigTest {

	@Test
	void patternTextForm() {
		Pattern pattern = Fontconfig.patternCreate();
		pattern.add("outline", true);
		pattern.add("family", "A:B");
		// The boolean is written as True, and the colon inside the family value is escaped so that
		// it does not separate elements.
		assertEquals(":outline=True:family=A\\:B", pattern.toFcString());
	}

	@Test
	void listsOutlineFontFiles() {
		assumeTrue(new File("/usr/bin/fc-list").exists(), "needs fontconfig");
		Pattern pattern = Fontconfig.patternCreate();
		pattern.add("outline", true);
		ObjectSet objectSet = Fontconfig.objectSetCreate();
		objectSet.add("file");
		FontSet fonts = Fontconfig.fontList(pattern, objectSet);
		assertTrue(fonts.getFonts().size() > 0);
		for (Pattern font : fonts.getFonts()) {
			// Asking only for the file element gives each listed font a path, and every such path
			// must name an existing file.
			assertTrue(new File(font.getString("file")).isFile(), font.getString("file"));
		}
	}
}
