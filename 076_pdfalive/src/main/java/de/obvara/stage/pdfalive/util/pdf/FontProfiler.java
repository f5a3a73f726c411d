/*
 * Keeps one FontProfile per font across all visited pages by merging each page's per-font profiles
 * into it.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDPage;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link IPageVisitor} that aggregates the fonts used in the test subject.
 */
public class FontProfiler implements IPageVisitor {

	private Map<PDFont, FontProfile> fontProfiles = new HashMap<>();

	public Collection<FontProfile> getFontProfiles() {
		// The list is a copy, but the profiles in it are the live ones that later pages keep
		// updating.
		return new ArrayList<>(fontProfiles.values());
	}

	@Override
	public void visitPage(PDPage page, ContentStreamProfile profile) {
		updateFontProfiles(profile.getFontProfiles());
	}

	/**
	 * The first profile for a font creates an entry and merges into it. For example, font F with
	 * glyph a on page 1 and glyph b on page 2 ends up as one profile holding {a, b}.
	 */
	void updateFontProfiles(Collection<FontProfile> updates) {
		for (FontProfile update : updates) {
			PDFont font = update.getFont();
			FontProfile fontProfile = fontProfiles.get(font);
			if (fontProfile == null) {
				fontProfile = new FontProfile(font);
				fontProfiles.put(font, fontProfile);
			}
			fontProfile.merge(update);
		}
	}
}
