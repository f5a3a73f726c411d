/*
 * Splits a stored document's bytes into revisions and deep-copies COS object graphs. getRevisions
 * searches for each end of file marker, asks the parser for that revision's cross reference
 * offset, and collects the object numbers that revision defines. It handles classic tables, cross
 * reference streams (with Flate and PNG predictors), and hybrid files whose trailer points to a
 * stream. Each Revision keeps the whole byte array and its own length, and builds a read only
 * window on demand.
 */
package de.obvara.pdf.cos;

import de.obvara.pdf.parser.COSLoadException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorViewport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

/**
 * Tools for COS objects and the revisions of a stored document.
 */
public class COSTools {

	/**
	 * One revision of a stored document: the file from its start up to and including the end of
	 * file marker of one update.
	 */
	public interface IRevision {

		/**
		 * A read only locator on the revision's bytes.
		 */
		public ILocator createLocator();

		/**
		 * <code>true</code> if the revision's cross reference section defines the object (in
		 * use).
		 */
		public boolean definesObject(int objectNumber);

		/**
		 * The length of the revision in bytes (from the start of the file).
		 */
		public long getLength();

		/**
		 * The offset of the revision's cross reference section.
		 */
		public long getStartXRef();
	}

	/**
	 * Immutable view of one revision; the objects set is the one filled by readXRef for it.
	 */
	static class Revision implements IRevision {

		private final COSDocument doc;

		private final byte[] data;

		private final long length;

		private final long startXRef;

		private final Set<Integer> objects;

		Revision(COSDocument doc, byte[] data, long length, long startXRef, Set<Integer> objects) {
			this.doc = doc;
			this.data = data;
			this.length = length;
			this.startXRef = startXRef;
			this.objects = objects;
		}

		/**
		 * Uses the document's locator when it has one, otherwise the raw bytes. Either way the
		 * viewport exposes only bytes 0 to length and rejects writes.
		 */
		public ILocator createLocator() {
			ILocator base = doc.getLocator();
			if (base == null) {
				base = new ByteArrayLocator(data, "revision");
			}
			LocatorViewport viewport = new LocatorViewport(base);
			viewport.setStart(0);
			viewport.setEnd(length);
			viewport.setReadOnly();
			return viewport;
		}

		public boolean definesObject(int objectNumber) {
			return objects.contains(objectNumber);
		}

		public long getLength() {
			return length;
		}

		public long getStartXRef() {
			return startXRef;
		}

		@Override
		public String toString() {
			return "revision 0.." + length + " " + objects;
		}
	}

	static private final Pattern XREF_SUBSECTION = Pattern.compile("(\\d+)\\s+(\\d+)");

	/**
	 * The copy is registered in copied before its content is copied. Cycles, and indirect objects
	 * reached twice, therefore resolve to that one copy instead of recursing forever. The COSNull
	 * is a placeholder until setObject runs.
	 */
	static protected COSDocumentElement copyDeep(COSDocumentElement element,
			Map<COSIndirectObject, COSIndirectObject> copied) {
		if (element instanceof COSIndirectObject) {
			COSIndirectObject io = (COSIndirectObject) element;
			COSIndirectObject copy = copied.get(io);
			if (copy == null) {
				copy = new COSIndirectObject(COSNull.create());
				copied.put(io, copy);
				copy.setObject(io.dereference().copyDeep(copied));
			}
			return copy;
		}
		return ((COSObject) element).copyDeep(copied);
	}

	/**
	 * Plain byte-by-byte search from the given offset. Returns -1 when the key is not found or is
	 * longer than the rest of data.
	 */
	static private int indexOf(byte[] data, byte[] key, int from) {
		outer: for (int i = from; i <= data.length - key.length; i++) {
			for (int k = 0; k < key.length; k++) {
				if (data[i + k] != key[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * The revisions of the stored document, oldest first.
	 */
	static public List<IRevision> getRevisions(COSDocument doc) throws IOException, COSLoadException {
		byte[] data = doc.stGetDoc().getData();
		List<IRevision> result = new ArrayList<>();
		// A document without stored data has no revisions, so an empty list is returned.
		if (data == null) {
			return result;
		}
		byte[] eof = "%%EOF".getBytes(StandardCharsets.US_ASCII);
		int from = 0;
		while (true) {
			int index = indexOf(data, eof, from);
			if (index < 0) {
				break;
			}
			// The revision ends after the marker plus an optional CR, LF or CRLF. For example, a
			// marker at 1000 followed by CRLF gives a length of 1007.
			int end = index + eof.length;
			if (end < data.length && data[end] == '\r') {
				end++;
			}
			if (end < data.length && data[end] == '\n') {
				end++;
			}
			long startXRef = de.obvara.pdf.parser.COSDocumentParser.findStartXRef(data, index);
			Set<Integer> objects = new HashSet<>();
			// Offsets outside the data are skipped, leaving the revision with no known objects
			// instead of failing.
			if (startXRef > 0 && startXRef < data.length) {
				readXRef(data, (int) startXRef, objects);
			}
			result.add(new Revision(doc, data, end, startXRef, objects));
			// The next search starts after this revision, so every later marker yields a later,
			// longer revision.
			from = end;
		}
		return result;
	}

	static protected void readXRef(byte[] data, int offset, Set<Integer> objects) throws COSLoadException {
		int p = offset;
		// Leading whitespace is skipped. The "xref" keyword selects a classic table; anything else
		// is taken as a cross reference stream object.
		while (p < data.length && Character.isWhitespace(data[p])) {
			p++;
		}
		if (p + 4 <= data.length && new String(data, p, 4, StandardCharsets.ISO_8859_1).equals("xref")) {
			readXRefTable(data, p + 4, objects);
		} else {
			readXRefStream(data, p, objects);
		}
	}

	static protected void readXRefStream(byte[] data, int offset, Set<Integer> objects) throws COSLoadException {
		int streamIndex = indexOf(data, "stream".getBytes(StandardCharsets.US_ASCII), offset);
		if (streamIndex < 0) {
			throw new COSLoadException("no cross reference at " + offset);
		}
		// The dictionary is read as text from the offset up to the stream keyword and probed with
		// regular expressions rather than parsed.
		String dict = new String(data, offset, streamIndex - offset, StandardCharsets.ISO_8859_1);
		int[] w = ints(dict, "W");
		if (w == null || w.length != 3) {
			throw new COSLoadException("bad cross reference stream at " + offset);
		}
		int[] size = ints(dict, "Size");
		int[] index = ints(dict, "Index");
		if (index == null) {
			// Without /Index the stream covers objects 0 to Size - 1, matching the default Index
			// [0 Size].
			index = new int[] { 0, size == null ? 0 : size[0] };
		}
		int[] predictor = ints(dict, "Predictor");
		// The data starts after "stream" and its line end (CR, LF or CRLF) and runs up to the next
		// "endstream".
		int start = streamIndex + 6;
		if (start < data.length && data[start] == '\r') {
			start++;
		}
		if (start < data.length && data[start] == '\n') {
			start++;
		}
		int end = indexOf(data, "endstream".getBytes(StandardCharsets.US_ASCII), start);
		if (end < 0) {
			throw new COSLoadException("bad cross reference stream at " + offset);
		}
		byte[] raw = java.util.Arrays.copyOfRange(data, start, end);
		byte[] decoded = raw;
		if (dict.contains("/FlateDecode")) {
			try (InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(raw))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (java.io.EOFException | java.util.zip.ZipException e) {
					// trailing bytes after the deflate data
				}
				decoded = out.toByteArray();
			} catch (IOException e) {
				throw new COSLoadException(e);
			}
		}
		// rowLength is the byte width of one entry. With /Predictor 10 or more, each row carries
		// an extra leading filter-type byte that unpredictPNG strips.
		int rowLength = w[0] + w[1] + w[2];
		if (predictor != null && predictor[0] >= 10) {
			decoded = unpredictPNG(decoded, rowLength);
		}
		int row = 0;
		// Rows are numbered across all subsections, so Index [0 3 10 2] maps rows 0 to 4 to
		// objects 0, 1, 2, 10 and 11. A missing type field counts as type 1. Types 1 and 2 mark
		// objects in use, and reading stops when the data runs out.
		for (int i = 0; i + 1 < index.length; i += 2) {
			for (int k = 0; k < index[i + 1]; k++, row++) {
				int pos = row * rowLength;
				if (pos + rowLength > decoded.length) {
					return;
				}
				long type = w[0] == 0 ? 1 : field(decoded, pos, w[0]);
				if (type == 1 || type == 2) {
					objects.add(index[i] + k);
				}
			}
		}
	}

	static protected void readXRefTable(byte[] data, int offset, Set<Integer> objects) {
		// Only the text before the trailer keyword is scanned, or the rest of the file if there is
		// no trailer.
		int trailer = indexOf(data, "trailer".getBytes(StandardCharsets.US_ASCII), offset);
		int end = trailer < 0 ? data.length : trailer;
		String text = new String(data, offset, end - offset, StandardCharsets.ISO_8859_1);
		String[] lines = text.split("\\r\\n|\\r|\\n");
		int number = 0;
		for (String line : lines) {
			String trimmed = line.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			String[] parts = trimmed.split("\\s+");
			// A line of exactly two numbers starts a subsection at its first number, and every
			// entry line then advances the number, whether free or in use. For example, "0 3"
			// followed by f, n, n adds objects 1 and 2; object 0 is never added.
			if (parts.length == 2 && XREF_SUBSECTION.matcher(trimmed).matches()) {
				number = Integer.parseInt(parts[0]);
			} else if (parts.length >= 3) {
				if (parts[2].equals("n") && number > 0) {
					objects.add(number);
				}
				number++;
			}
		}
		if (trailer >= 0) {
			// A hybrid file names its extra cross reference stream with /XRefStm. Only the first
			// 2048 bytes from the trailer keyword are searched for it.
			int trailerEnd = Math.min(data.length, trailer + 2048);
			String trailerText = new String(data, trailer, trailerEnd - trailer, StandardCharsets.ISO_8859_1);
			Matcher m = Pattern.compile("/XRefStm\\s+(\\d+)").matcher(trailerText);
			if (m.find()) {
				try {
					readXRefStream(data, Integer.parseInt(m.group(1)), objects);
				} catch (COSLoadException e) {
					// a broken hybrid part adds nothing
				}
			}
		}
	}

	/**
	 * Reads a big-endian unsigned field; width 2 with bytes 01 2C gives 300.
	 */
	static private long field(byte[] data, int pos, int width) {
		long value = 0;
		for (int i = 0; i < width; i++) {
			value = (value << 8) | (data[pos + i] & 0xff);
		}
		return value;
	}

	/**
	 * Returns the numbers after the first /key, given as an array or a single integer; for
	 * example, "/W [1 2 1]" gives {1, 2, 1}. Returns null if the key is absent and an empty array
	 * for "[]".
	 */
	static private int[] ints(String dict, String key) {
		Matcher m = Pattern.compile("/" + key + "\\s*(\\[[^\\]]*\\]|\\d+)").matcher(dict);
		if (!m.find()) {
			return null;
		}
		String value = m.group(1).replace("[", " ").replace("]", " ").trim();
		if (value.isEmpty()) {
			return new int[0];
		}
		String[] parts = value.split("\\s+");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i]);
		}
		return result;
	}

	/**
	 * Undoes the PNG row filters, each row being one type byte plus columns bytes, with the row
	 * above starting as all zeros. Sums wrap to a byte, so Up with raw 05 under 10 gives 15.
	 * Trailing bytes short of a full row are dropped.
	 */
	static private byte[] unpredictPNG(byte[] data, int columns) {
		int rowSize = columns + 1;
		int rows = data.length / rowSize;
		byte[] result = new byte[rows * columns];
		byte[] previous = new byte[columns];
		for (int r = 0; r < rows; r++) {
			int type = data[r * rowSize] & 0xff;
			byte[] current = new byte[columns];
			for (int c = 0; c < columns; c++) {
				int raw = data[r * rowSize + 1 + c] & 0xff;
				int left = c > 0 ? current[c - 1] & 0xff : 0;
				int up = previous[c] & 0xff;
				int upLeft = c > 0 ? previous[c - 1] & 0xff : 0;
				int value;
				switch (type) {
				case 1:
					value = raw + left;
					break;
				case 2:
					value = raw + up;
					break;
				case 3:
					value = raw + ((left + up) >> 1);
					break;
				case 4:
					int pa = Math.abs(up - upLeft);
					int pb = Math.abs(left - upLeft);
					int pc = Math.abs(left + up - 2 * upLeft);
					// Paeth picks whichever of left, up and upper left is closest to left + up -
					// upLeft, preferring left, then up, on ties.
					value = raw + ((pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft));
					break;
				default:
					value = raw;
				}
				current[c] = (byte) value;
			}
			System.arraycopy(current, 0, result, r * columns, columns);
			previous = current;
		}
		return result;
	}

	private COSTools() {
	}
}
