/*
 * Loads Linux system fonts by asking Fontconfig for the file path of each outline font and passing
 * each path to loadFontUnchecked. The pattern, object set and font set are native objects,
 * released in reverse order of creation by nested finally blocks, even if loading throws.
 */
package de.obvara.cwt.font;

import de.obvara.cwt.freetype.Library;
import de.obvara.os.linux_gtk.fontconfig.FontSet;
import de.obvara.os.linux_gtk.fontconfig.Fontconfig;
import de.obvara.os.linux_gtk.fontconfig.ObjectSet;
import de.obvara.os.linux_gtk.fontconfig.Pattern;
import de.obvara.tools.system.SystemTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontconfigFontStore extends CommonFontStore implements IProviderBasedFontStore {

	private static final Logger Log = LoggerFactory.getLogger(FontconfigFontStore.class);

	public FontconfigFontStore() {
		super();
	}

	public boolean isSupported() {
		return SystemTools.isLinux();
	}

	@Override
	public void load(Library library, IFontRegistry fontRegistry) {
		Log.debug("load system fonts from Fontconfig");
		Pattern pattern = Fontconfig.patternCreate();
		// Limits the listing to fonts whose glyphs are outlines.
		pattern.add("outline", true);
		try {
			ObjectSet objectSet = Fontconfig.objectSetCreate();
			// Only the file property is requested, so each listed font carries just the path read
			// below.
			objectSet.add("file");
			try {
				FontSet fontSet = Fontconfig.fontList(pattern, objectSet);
				try {
					fontSet.getFonts().stream()
							.map(font -> font.getString("file"))
							.forEach(fileName -> loadFontUnchecked(library, fontRegistry, fileName));
				} finally {
					fontSet.destroy();
				}
			} finally {
				objectSet.destroy();
			}
		} finally {
			pattern.destroy();
		}
	}

}
