package de.obvara.os.linux_gtk.fontconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a Fontconfig list found, each as a pattern of the requested properties.
 */
public class FontSet {

	private final List<Pattern> fonts = new ArrayList<Pattern>();

	protected void add(Pattern font) {
		fonts.add(font);
	}

	public void destroy() {
		fonts.clear();
	}

	public List<Pattern> getFonts() {
		return fonts;
	}
}
