package de.obvara.cwt.font.truetype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Creates a TrueType font holding only some glyphs of another one. The new glyph ids follow the
 * order the glyphs were given in: the first given glyph becomes 0, the next 1, and so on (.notdef,
 * glyph 0, is put first if it was not given). Glyphs that composite glyphs are built from follow
 * after them. Tables that depend on the glyph set and are not rebuilt (cmap, kern, hdmx, ...) are
 * left out; glyph names are dropped (post format 3).
 */
public class TTFontSubsetter {

	/**
	 * Collects the settings of a subsetter.
	 */
	static public class Builder {

		private final TTFont font;

		private final LinkedHashSet<Integer> gids = new LinkedHashSet<>();

		protected Builder(TTFont font) {
			this.font = font;
		}

		public TTFontSubsetter build() {
			return new TTFontSubsetter(font, new ArrayList<>(gids));
		}

		/**
		 * Adds glyph ids (of the original font) in the order of the collection.
		 */
		public Builder withGids(Collection<Integer> newGids) {
			gids.addAll(newGids);
			return this;
		}
	}

	private static final int ARG_1_AND_2_ARE_WORDS = 0x0001;

	private static final int WE_HAVE_A_SCALE = 0x0008;

	private static final int MORE_COMPONENTS = 0x0020;

	private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;

	private static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;

	/** tables copied unchanged */
	private static final List<String> KEPT_TABLES = Arrays.asList("OS/2", "cvt ", "fpgm", "name", "prep", "gasp");

	static public Builder builder(TTFont font) {
		return new Builder(font);
	}

	private final TTFont font;

	private final List<Integer> gids;

	protected TTFontSubsetter(TTFont font, List<Integer> gids) {
		this.font = font;
		this.gids = gids;
	}

	/**
	 * Builds the subset font.
	 */
	public TTFont createSubset() throws TTException {
		int numGlyphs = font.getNumGlyphs();
		int[] offsets = font.getGlyphOffsets();
		byte[] glyf = font.getTable("glyf");

		List<Integer> order = new ArrayList<>();
		Map<Integer, Integer> newIds = new HashMap<>();
		if (gids.isEmpty() || gids.get(0) != 0) {
			newIds.put(0, 0);
			order.add(0);
		}
		for (Integer gid : gids) {
			if (!newIds.containsKey(gid)) {
				newIds.put(gid, order.size());
				order.add(gid);
			}
		}

		// glyph data, composite glyphs get their component ids rewritten (which may add glyphs)
		List<byte[]> glyphs = new ArrayList<>();
		for (int i = 0; i < order.size(); i++) {
			int oldGid = order.get(i);
			byte[] data = new byte[0];
			if (oldGid >= 0 && oldGid < numGlyphs) {
				int start = offsets[oldGid];
				int end = offsets[oldGid + 1];
				if (end > start) {
					if (end > glyf.length) {
						throw new TTException("glyph " + oldGid + " lies outside the glyf table");
					}
					data = Arrays.copyOfRange(glyf, start, end);
				}
			}
			if (data.length >= 10 && (short) TTFont.readUShort(data, 0) < 0) {
				int pos = 10;
				int flags;
				do {
					if (pos + 4 > data.length) {
						throw new TTException("composite glyph " + oldGid + " is truncated");
					}
					flags = TTFont.readUShort(data, pos);
					int component = TTFont.readUShort(data, pos + 2);
					Integer newId = newIds.get(component);
					if (newId == null) {
						newId = order.size();
						newIds.put(component, newId);
						order.add(component);
					}
					TTFont.writeUShort(data, pos + 2, newId);
					pos += 4;
					pos += (flags & ARG_1_AND_2_ARE_WORDS) != 0 ? 4 : 2;
					if ((flags & WE_HAVE_A_SCALE) != 0) {
						pos += 2;
					} else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0) {
						pos += 4;
					} else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0) {
						pos += 8;
					}
				} while ((flags & MORE_COMPONENTS) != 0);
			}
			glyphs.add(data);
		}
		int count = order.size();
		if (count > 0xFFFF) {
			throw new TTException("too many glyphs: " + count);
		}

		// glyf and loca (long format)
		int size = 0;
		for (byte[] data : glyphs) {
			size += (data.length + 3) & ~3;
		}
		byte[] newGlyf = new byte[size];
		byte[] newLoca = new byte[(count + 1) * 4];
		int pos = 0;
		for (int i = 0; i < count; i++) {
			TTFont.writeInt(newLoca, i * 4, pos);
			byte[] data = glyphs.get(i);
			System.arraycopy(data, 0, newGlyf, pos, data.length);
			pos += (data.length + 3) & ~3;
		}
		TTFont.writeInt(newLoca, count * 4, pos);

		// hmtx, one full metric per glyph
		byte[] hmtx = font.getTable("hmtx");
		int numberOfHMetrics = font.getNumberOfHMetrics();
		byte[] newHmtx = new byte[count * 4];
		for (int i = 0; i < count; i++) {
			int oldGid = order.get(i);
			int advance;
			int lsb;
			if (oldGid < numberOfHMetrics) {
				advance = readUShortSafe(hmtx, oldGid * 4);
				lsb = readUShortSafe(hmtx, oldGid * 4 + 2);
			} else {
				advance = readUShortSafe(hmtx, (numberOfHMetrics - 1) * 4);
				lsb = readUShortSafe(hmtx, numberOfHMetrics * 4 + (oldGid - numberOfHMetrics) * 2);
			}
			TTFont.writeUShort(newHmtx, i * 4, advance);
			TTFont.writeUShort(newHmtx, i * 4 + 2, lsb);
		}

		byte[] head = font.getTable("head").clone();
		TTFont.writeInt(head, 8, 0); // checkSumAdjustment, set when written
		TTFont.writeUShort(head, 50, 1); // indexToLocFormat long
		byte[] hhea = font.getTable("hhea").clone();
		TTFont.writeUShort(hhea, 34, count);
		byte[] maxp = font.getTable("maxp").clone();
		TTFont.writeUShort(maxp, 4, count);

		TTFont result = new TTFont(TTFont.VERSION_TRUETYPE);
		result.setTable("head", head);
		result.setTable("hhea", hhea);
		result.setTable("maxp", maxp);
		result.setTable("hmtx", newHmtx);
		result.setTable("loca", newLoca);
		result.setTable("glyf", newGlyf);
		byte[] post = font.getTable("post");
		if (post != null && post.length >= 32) {
			byte[] newPost = Arrays.copyOf(post, 32);
			TTFont.writeInt(newPost, 0, 0x00030000);
			result.setTable("post", newPost);
		}
		for (String tag : KEPT_TABLES) {
			byte[] table = font.getTable(tag);
			if (table != null) {
				result.setTable(tag, table);
			}
		}
		return result;
	}

	private static int readUShortSafe(byte[] data, int offset) {
		if (offset < 0 || offset + 2 > data.length) {
			return 0;
		}
		return TTFont.readUShort(data, offset);
	}
}
