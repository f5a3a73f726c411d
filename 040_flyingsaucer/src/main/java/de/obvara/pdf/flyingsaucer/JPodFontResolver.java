/*
 * Turns CSS font specifications into sized PDF fonts for the layout engine. resolveFont derives a
 * style from the CSS weight and style, tries each requested family in order and then falls back to
 * the default family. Each family and style pair is looked up in a cache that the font factory
 * fills on demand. Failed lookups are cached as a sentinel, so they are not retried until
 * flushCache, and TrueType fonts are converted to Type0 before use.
 */
package de.obvara.pdf.flyingsaucer;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontTrueType;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.platform.cwt.font.IPlatformFont;
import de.obvara.pdf.platform.cwt.font.NullPlatformFont;
import de.obvara.pdf.platform.cwt.font.PlatformFontException;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.xhtmlrenderer.css.constants.IdentValue;
import org.xhtmlrenderer.css.value.FontSpecification;
import org.xhtmlrenderer.extend.FontResolver;
import org.xhtmlrenderer.layout.SharedContext;
import org.xhtmlrenderer.render.FSFont;
import org.xhtmlrenderer.render.FSFontMetrics;

public class JPodFontResolver implements FontResolver {

	// this "no font found" instance is used to avoid repeating several font
	// creation attempts on input specifications that cannot be resolved.
	private static final PDFont NO_FONT_FOUND = new NullPDFont();

	private static final String DEFAULT_FONT_FAMILY = "Helvetica";

	private IFontFactory fontFactory;

	/**
	 * Keyed by family and style. Values are real fonts or the NO_FONT_FOUND sentinel, and the
	 * sentinel is never returned to callers.
	 */
	private Map<FontKey, PDFont> fontCache = new HashMap<>();

	public JPodFontResolver(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	@Override
	public FSFont resolveFont(SharedContext renderingContext,
			FontSpecification fontSpecification) {
		// A null families array goes straight to the default family.
		String[] families = fontSpecification.families;
		PDFontStyle style = getPDFontStyle(fontSpecification);
		float size = fontSpecification.size;
		if (families != null) {
			for (String family : families) {
				PDFont font = resolvePDFont(family, style);
				if (font != null) {
					// first resolved font wins...
					return createFSFont(font, size);
				}
			}
		}
		// if we don't find one here, we are stuck...
		PDFont defaultFont = resolvePDFont(DEFAULT_FONT_FAMILY, style);
		return createFSFont(defaultFont, size);
	}

	private PDFontStyle getPDFontStyle(FontSpecification fontSpecification) {
		// Italic and oblique both map to italic, and bold is applied on top, so bold italic CSS
		// yields the bold flavor of the italic style.
		PDFontStyle style = (isItalic(fontSpecification)) ? PDFontStyle.ITALIC
				: PDFontStyle.REGULAR;
		return (isBold(fontSpecification)) ? style.getBoldFlavor() : style;
	}

	private boolean isItalic(FontSpecification fontSpecification) {
		IdentValue style = fontSpecification.fontStyle;
		return (style == IdentValue.ITALIC || style == IdentValue.OBLIQUE);
	}

	private boolean isBold(FontSpecification fontSpecification) {
		IdentValue weight = fontSpecification.fontWeight;
		// Only bold, bolder and the numeric weights 700 to 900 count as bold. Every other weight,
		// including 600, keeps the regular or italic style.
		return weight == IdentValue.BOLD
				|| weight == IdentValue.BOLDER
				|| weight == IdentValue.FONT_WEIGHT_700
				|| weight == IdentValue.FONT_WEIGHT_800
				|| weight == IdentValue.FONT_WEIGHT_900;
	}

	private PDFont resolvePDFont(String family, PDFontStyle style) {
		FontKey key = new FontKey(family, style);
		// computeIfAbsent creates the font only on the first request for this key. Later requests
		// come from the cache, including failures stored as the sentinel.
		PDFont pdFont = fontCache.computeIfAbsent(key,
				ignore -> createPDFont(family, style));
		// The sentinel becomes null, so resolveFont moves on to the next family.
		if (pdFont == NO_FONT_FOUND) {
			return null;
		}
		// base rendering on type0 fonts
		if (pdFont instanceof PDFontTrueType) {
			pdFont = PDFontTools.getType0Font(pdFont);
		}
		return pdFont;
	}

	private PDFont createPDFont(String family, PDFontStyle style) {
		PDFont pdFont;
		try {
			// A FontFactoryException means there is no match for this family and style, not an
			// error.
			pdFont = fontFactory.getFont(new FontQuery(family, style));
		} catch (FontFactoryException e) {
			return NO_FONT_FOUND;
		}
		// base rendering on type0 fonts
		if (pdFont instanceof PDFontTrueType) {
			pdFont = PDFontTools.getType0Font(pdFont);
		}
		return pdFont;
	}

	private FSFont createFSFont(PDFont pdFont, float size) {
		try {
			// The platform font supplies the metrics. A null result or a NullPlatformFont is
			// rejected with a JPodException.
			IPlatformFont platformFont = PlatformFontFactory.get()
					.createPlatformFont(pdFont);
			if (platformFont == null
					|| platformFont instanceof NullPlatformFont) {
				throw new JPodException("No font program found: " + pdFont);
			}
			// metrics data is scaled by 1000 and is negative for descent
			FSFontMetrics fontMetrics = new JPodFSFontMetrics(
					platformFont.getAscent() * size / 1000,
					-platformFont.getDescent() * size / 1000,
					0,
					0,
					platformFont.getUnderlinePosition() * size / 1000,
					platformFont.getUnderlineThickness() * size / 1000);
			// Example: ascent 718, descent -207 and size 12 give metrics of 8.616 and 2.484.
			// Strikethrough offset and thickness are always zero.
			return new JPodFSFont(pdFont, size, fontMetrics);
		} catch (PlatformFontException e) {
			throw new JPodException("Font program could not be loaded: "
					+ pdFont, e);
		}
	}

	@Override
	public void flushCache() {
		// This also discards cached failures, so families that failed before are tried again on
		// the next request.
		fontCache.clear();
	}

	/**
	 * Cache key of family name and style. Its hash is computed once, because both fields are
	 * final.
	 */
	private static class FontKey {
		private final String name;

		private final PDFontStyle style;

		private final int hashCode;

		public FontKey(String name, PDFontStyle style) {
			super();
			this.name = name;
			this.style = style;
			hashCode = Objects.hash(name, style);
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (other == null || other.getClass() != getClass()) {
				return false;
			}
			FontKey otherKey = (FontKey) other;
			return otherKey.name.equals(name) && otherKey.style == style;
		}

		@Override
		public String toString() {
			return String.format("%s-%s", name, style);
		}
	}

	/**
	 * Sentinel that marks a failed lookup. It is only compared by identity, so every glyph method
	 * throws instead of returning data.
	 */
	private static class NullPDFont extends PDFont {

		public NullPDFont() {
			super(null);
		}

		@Override
		public String getFontType() {
			throw new UnsupportedOperationException();
		}

		@Override
		public PDGlyphs getGlyphsEncoded(int codepoint) {
			throw new UnsupportedOperationException();
		}

		@Override
		public float getGlyphWidthEncoded(int codepoint) {
			throw new UnsupportedOperationException();
		}

		@Override
		public PDGlyphs getNextGlyphsEncoded(ByteArrayInputStream is)
				throws IOException {
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}

}
