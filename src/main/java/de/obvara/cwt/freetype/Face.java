package de.obvara.cwt.freetype;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFType1Font;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.OpenTypeFont;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;

/**
 * One face of a font program opened by {@link Library#newMemoryFace(byte[], int)}: its glyphs by
 * index, their names (where the program has names) and its character maps. Release it with
 * {@link #doneFace()}.
 */
public class Face {

	private TrueTypeFont trueType;

	private CFFFont cff;

	private Type1Font type1;

	/** the glyph names by index, null if the program has none */
	private final List<String> glyphNames;

	private final int numGlyphs;

	private final List<CharMap> charMaps = new ArrayList<>();

	Face(TrueTypeFont font) throws IOException {
		this.trueType = font;
		if (font instanceof OpenTypeFont && ((OpenTypeFont) font).isPostScript()) {
			cff = ((OpenTypeFont) font).getCFF().getFont();
		}
		numGlyphs = font.getNumberOfGlyphs();
		if (cff != null) {
			glyphNames = getNames(cff);
		} else if (font.getPostScript() != null && font.getPostScript().getGlyphNames() != null) {
			List<String> names = new ArrayList<>();
			for (int gid = 0; gid < numGlyphs; gid++) {
				names.add(font.getPostScript().getName(gid));
			}
			glyphNames = names;
		} else {
			glyphNames = null;
		}
		if (font.getCmap() != null) {
			for (CmapSubtable subtable : font.getCmap().getCmaps()) {
				charMaps.add(new CharMap(subtable));
			}
		}
	}

	Face(CFFFont font) {
		this.cff = font;
		numGlyphs = font.getNumCharStrings();
		glyphNames = getNames(font);
	}

	/**
	 * The glyph order of FreeType: .notdef first, then the CharStrings in the program's order.
	 */
	Face(Type1Font font) {
		this.type1 = font;
		List<String> names = new ArrayList<>(font.getCharStringsDict().keySet());
		if (names.remove(".notdef")) {
			names.add(0, ".notdef");
		}
		glyphNames = names;
		numGlyphs = names.size();
	}

	/**
	 * The names of a non CID-keyed CFF by glyph index; a CID-keyed CFF has none.
	 */
	private static List<String> getNames(CFFFont font) {
		if (!(font instanceof CFFType1Font)) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (int gid = 0; gid < font.getNumCharStrings(); gid++) {
			names.add(font.getCharset().getNameForGID(gid));
		}
		return names;
	}

	/**
	 * The PostScript name of the face (as FT_Get_Postscript_Name), null if it has none.
	 */
	public String getPostScriptName() {
		try {
			if (trueType != null) {
				return trueType.getName();
			}
		} catch (IOException e) {
			return null;
		}
		if (cff != null) {
			return cff.getName();
		}
		return type1 == null ? null : type1.getName();
	}

	/**
	 * Release the face; it must not be used afterwards.
	 */
	public void doneFace() {
		if (trueType != null) {
			try {
				trueType.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
		trueType = null;
		cff = null;
		type1 = null;
		charMaps.clear();
	}

	public CharMap getCharMap(int index) {
		return charMaps.get(index);
	}

	public List<CharMap> getCharMaps() {
		return Collections.unmodifiableList(charMaps);
	}

	/**
	 * The name of the glyph, <code>null</code> if the face has no names or no such glyph.
	 */
	public String getGlyphName(int glyphIndex) {
		if (glyphNames == null || glyphIndex < 0 || glyphIndex >= glyphNames.size()) {
			return null;
		}
		return glyphNames.get(glyphIndex);
	}

	public int getNumCharMaps() {
		return charMaps.size();
	}

	public int getNumGlyphs() {
		return numGlyphs;
	}

	public boolean hasGlyphNames() {
		return glyphNames != null;
	}

	/**
	 * Read the outline of the glyph. The load flags (FreeType's FT_LOAD_*) are accepted for
	 * compatibility; the outline is always read unscaled.
	 * 
	 * @throws FreetypeException
	 *             if the index is out of range or the outline cannot be read
	 */
	public void loadGlyph(int glyphIndex, int loadFlags) throws FreetypeException {
		if (glyphIndex < 0 || glyphIndex >= numGlyphs) {
			throw new FreetypeException("invalid glyph index " + glyphIndex);
		}
		try {
			if (cff instanceof CFFType1Font) {
				((CFFType1Font) cff).getType2CharString(glyphIndex).getPath();
			} else if (cff instanceof CFFCIDFont) {
				int cid = cff.getCharset().getCIDForGID(glyphIndex);
				((CFFCIDFont) cff).getType2CharString(cid).getPath();
			} else if (type1 != null) {
				type1.getType1CharString(glyphNames.get(glyphIndex)).getPath();
			} else if (trueType != null) {
				trueType.getGlyph().getGlyph(glyphIndex);
			} else {
				throw new FreetypeException("face is done");
			}
		} catch (IOException | RuntimeException e) {
			throw new FreetypeException("glyph " + glyphIndex + " cannot be loaded: " + e.getMessage(), e);
		}
	}
}
