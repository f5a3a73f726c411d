package de.obvara.cwt.font;

import de.obvara.cwt.freetype.Face;
import de.obvara.cwt.freetype.Library;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the font stores: opens font files and registers each face as a font whose program is
 * the file.
 */
abstract public class CommonFontStore {

	/**
	 * A font found in a font file.
	 */
	static protected class FileFont implements IFont {

		private final String postScriptName;

		private final IFontProgram program;

		public FileFont(String postScriptName, ILocator locator) {
			this.postScriptName = postScriptName;
			this.program = () -> locator;
		}

		@Override
		public String getFontNamePostScript() {
			return postScriptName;
		}

		@Override
		public IFontProgram getFontProgram() {
			return program;
		}

		@Override
		public String toString() {
			return postScriptName + " (" + program.getLocator() + ")";
		}
	}

	private static final Logger Log = LoggerFactory.getLogger(CommonFontStore.class);

	protected CommonFontStore() {
		super();
	}

	/**
	 * Register every face of the font file fileName that has a PostScript name.
	 * 
	 * @throws IOException
	 *             if the file can't be read or is no font program
	 */
	protected void loadFont(Library library, IFontRegistry fontRegistry, String fileName) throws IOException {
		byte[] program = Files.readAllBytes(Paths.get(fileName));
		ILocator locator = new FileLocator(fileName);
		for (int index = 0;; index++) {
			Face face = library.newMemoryFace(program, index);
			if (face == null) {
				if (index == 0) {
					throw new IOException("no font program: " + fileName);
				}
				return;
			}
			try {
				String name = face.getPostScriptName();
				if (name != null) {
					fontRegistry.registerFont(new FileFont(name, locator));
				}
			} finally {
				face.doneFace();
			}
		}
	}

	/**
	 * As {@link #loadFont(Library, IFontRegistry, String)}, but a file that can't be loaded is
	 * logged and skipped.
	 */
	protected void loadFontUnchecked(Library library, IFontRegistry fontRegistry, String fileName) {
		if (fileName == null) {
			return;
		}
		try {
			loadFont(library, fontRegistry, fileName);
		} catch (IOException | RuntimeException e) {
			Log.warn("can't load font {}: {}", fileName, e.getMessage());
		}
	}
}
