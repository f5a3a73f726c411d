/*
 * Collects the glyphs of one font that content uses, keeping rendered glyphs apart from all
 * referenced glyphs. Every rendered glyph is also in the referenced set.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDGlyphs;

import java.util.HashSet;
import java.util.Set;

public class FontProfile {

	private PDFont font;
	private Set<PDGlyphs> glyphs = new HashSet<>();
	private Set<PDGlyphs> renderedGlyphs = new HashSet<>();

	public FontProfile(PDFont font) {
		this.font = font;
	}

	public PDFont getFont() {
		return font;
	}

	public Set<PDGlyphs> getGlyphs() {
		// Returns the live set, so callers can change the profile through it.
		return glyphs;
	}

	public Set<PDGlyphs> getRenderedGlyphs() {
		return renderedGlyphs;
	}

	public boolean isUsedForRendering() {
		// Turns true as soon as one glyph is marked rendered, directly or through merge.
		return !renderedGlyphs.isEmpty();
	}

	public void markReferenced(PDGlyphs glyph) {
		glyphs.add(glyph);
	}

	public void markRendered(PDGlyphs glyph) {
		glyphs.add(glyph);
		renderedGlyphs.add(glyph);
	}

	public void merge(FontProfile other) {
		// Union of both sets; the fonts are not compared and the other profile is left unchanged.
		glyphs.addAll(other.getGlyphs());
		renderedGlyphs.addAll(other.getRenderedGlyphs());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()
				+ "(font=" + font
				+ ", glyphs=" + glyphs
				+ ", renderedGlyphs=" + renderedGlyphs + ")";
	}
}
