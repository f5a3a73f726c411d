/*
 * Turns an STDocument into PDF bytes on the random access. writeFull and writeIncremental first
 * pick the indirect objects with collect, then writeObjectsAndXRef writes each object while noting
 * its offset, builds the cross reference table from those offsets, adds a trailer made by
 * trailerFor and the startxref line, and finally calls endProxies. The writer keeps two pieces of
 * state across these calls: the list of proxies that still have to fill their space, and
 * startXRef, which is set only once a section has been written or an empty update has been
 * skipped.
 */
package de.obvara.pdf.writer;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSObjectProxy;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.cos.COSTrailer;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Writes COS objects in PDF syntax to a random access: single objects, a whole new file, or an
 * incremental update (the bytes read, then the changed and new objects, a cross reference
 * section and a trailer pointing back with /Prev).
 * <p>
 * An {@link COSObjectProxy} with reserved space is written as blanks; when the file is complete
 * each proxy is told so ({@link COSObjectProxy#ended(COSWriter)}) in the order written and fills
 * its space.
 */
public class COSWriter {

	/**
	 * Appended between the bytes read and an update when those bytes do not end in a line break.
	 */
	static private final byte[] EOL = { '\n' };

	/**
	 * These keys are not copied into a new trailer. /Prev is set again from the prev argument, and
	 * the other keys belong to a cross reference stream's dictionary, which has no place in the
	 * classic xref table this writer produces.
	 */
	static private final Set<COSName> TRAILER_SKIP = Set.of(COSTrailer.DK_Prev, COSTrailer.DK_XRefStm,
			COSName.constant("Type"), COSName.constant("W"), COSName.constant("Index"),
			COSName.constant("Length"), COSName.constant("Filter"), COSName.constant("DecodeParms"),
			COSName.constant("DL"), COSName.constant("F"));

	/**
	 * Only printable ASCII from 0x21 to 0x7e, minus the delimiters and '#', may appear literally
	 * in a name. writeName escapes every other byte as #XX, so a space (0x20) becomes "#20".
	 */
	static private boolean isRegular(int c) {
		if (c < 0x21 || c > 0x7e) {
			return false;
		}
		return "()<>[]{}/%#".indexOf(c) < 0;
	}

	private final IRandomAccess randomAccess;

	private final ISystemSecurityHandler securityHandler;

	/**
	 * Holds the proxies whose blanks have been written, in write order; endProxies empties it.
	 */
	private final List<COSObjectProxy> proxies = new ArrayList<>();

	/**
	 * Stays -1 until a cross reference section is written.
	 */
	private long startXRef = -1;

	public COSWriter(IRandomAccess randomAccess, ISystemSecurityHandler securityHandler) {
		this.randomAccess = randomAccess;
		this.securityHandler = securityHandler;
	}

	/**
	 * The indirect objects to write: for a full write all reachable from the trailer, for an
	 * incremental one the dirty ones and the new ones they reach. New objects get numbers.
	 */
	protected List<COSIndirectObject> collect(STDocument doc, boolean incremental) {
		// Walks breadth-first from the trailer, plus every dirty object in incremental mode. The
		// identity map makes sure each indirect object is visited only once, which also stops
		// cycles. Any object reached that is not yet registered gets a number from the COS
		// document.
		COSDocument cosDoc = doc.getDoc();
		Map<COSIndirectObject, Boolean> seen = new IdentityHashMap<>();
		List<COSIndirectObject> result = new ArrayList<>();
		Deque<COSDocumentElement> todo = new ArrayDeque<>();
		todo.add(doc.cosGetTrailer());
		if (incremental) {
			for (COSIndirectObject io : doc.getObjects()) {
				if (io.isDirty()) {
					todo.add(io);
				}
			}
		}
		while (!todo.isEmpty()) {
			COSDocumentElement element = todo.poll();
			if (element instanceof COSIndirectObject) {
				COSIndirectObject io = (COSIndirectObject) element;
				if (seen.containsKey(io)) {
					continue;
				}
				seen.put(io, Boolean.TRUE);
				if (!io.isRegistered()) {
					cosDoc.register(io);
				}
				// In an incremental write, a clean object is neither written nor searched, so the
				// walk passes only through dirty objects.
				if (incremental && !io.isDirty()) {
					continue;
				}
				result.add(io);
				todo.add(io.dereference());
			} else if (element instanceof COSArray) {
				((COSArray) element).basicIterator().forEachRemaining(todo::add);
			} else if (element instanceof COSDictionary) {
				((COSDictionary) element).basicIterator().forEachRemaining(todo::add);
			} else if (element instanceof COSStream) {
				// Only the stream's dictionary is searched for references; the stream data is not.
				todo.add(((COSStream) element).getDict());
			}
		}
		// Sorting by number puts the objects in the file in ascending object number.
		result.sort((a, b) -> Integer.compare(a.getObjectNumber(), b.getObjectNumber()));
		return result;
	}

	/**
	 * Tell the proxies that the file is complete.
	 */
	protected void endProxies() throws IOException {
		for (COSObjectProxy proxy : new ArrayList<>(proxies)) {
			proxy.ended(this);
		}
		proxies.clear();
	}

	public IRandomAccess getRandomAccess() {
		return randomAccess;
	}

	public ISystemSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	/**
	 * The offset of the cross reference section last written.
	 */
	public long getStartXRef() {
		return startXRef;
	}

	/**
	 * Every kept value that is not a reference is copied shallowly into the new dictionary. /Size
	 * and /Prev are set only on this new dictionary, never on the document's own trailer.
	 */
	protected COSDictionary trailerFor(STDocument doc, int size, long prev) {
		COSDictionary source = doc.cosGetTrailer();
		COSDictionary trailer = COSDictionary.create();
		for (COSName key : source.keySet()) {
			if (TRAILER_SKIP.contains(key)) {
				continue;
			}
			// A negative prev marks a full write.
			if (key.equals(COSTrailer.DK_Encrypt) && prev < 0) {
				// a full write is plain, encryption is applied afterwards
				continue;
			}
			COSDocumentElement value = source.basicGet(key);
			trailer.put(key, value.isReference() ? value : ((COSObject) value).copyShallow());
		}
		trailer.put(COSTrailer.DK_Size, COSInteger.create(size));
		if (prev >= 0) {
			trailer.put(COSTrailer.DK_Prev, COSInteger.create(prev));
		}
		return trailer;
	}

	public void write(byte[] bytes) throws IOException {
		randomAccess.write(bytes, 0, bytes.length);
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		randomAccess.write(bytes, offset, length);
	}

	protected void write(String ascii) throws IOException {
		write(ascii.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Write object at position, filling up to length with blanks (the position is restored).
	 * 
	 * @throws IOException
	 *             if the object needs more than length bytes.
	 */
	public void writeAt(COSObject object, long position, int length) throws IOException {
		// Mark and reset put the offset back afterwards, so a patch made after the file is
		// complete does not move the end of the output.
		randomAccess.mark();
		try {
			randomAccess.seek(position);
			writeObject(object);
			long end = position + length;
			long offset = randomAccess.getOffset();
			// Example: position 1000 and length 20. If the object ends at 1025, this throws with
			// 25 bytes needed; if it ends at 1012, 8 blanks fill up to 1020.
			if (offset > end) {
				throw new IOException("object needs " + (offset - position) + " bytes, " + length + " reserved");
			}
			if (offset < end) {
				byte[] padding = new byte[(int) (end - offset)];
				Arrays.fill(padding, (byte) ' ');
				write(padding);
			}
		} finally {
			randomAccess.reset();
		}
	}

	protected void writeArray(COSArray array) throws IOException {
		write("[");
		boolean first = true;
		for (java.util.Iterator<COSDocumentElement> it = array.basicIterator(); it.hasNext();) {
			if (!first) {
				write(" ");
			}
			first = false;
			writeElement(it.next());
		}
		write("]");
	}

	/**
	 * length is non-null only for streams. In that case the dictionary's own /Length is skipped
	 * and the real encoded byte count is written last.
	 */
	protected void writeDictionary(COSDictionary dict, Long length) throws IOException {
		write("<<");
		for (COSName key : dict.keySet()) {
			if (length != null && key.equals(COSStream.DK_Length)) {
				continue;
			}
			writeName(key);
			write(" ");
			writeElement(dict.basicGet(key));
		}
		if (length != null) {
			write("/Length " + length);
		}
		write(">>");
	}

	/**
	 * Write a stored element: a reference as "n g R", otherwise the object.
	 */
	protected void writeElement(COSDocumentElement element) throws IOException {
		// Indirect objects inside other objects are always written as references; the object
		// itself is written only by writeIndirectObject.
		if (element instanceof COSIndirectObject) {
			COSIndirectObject io = (COSIndirectObject) element;
			write(io.getObjectNumber() + " " + io.getGenerationNumber() + " R");
		} else {
			writeObject((COSObject) element);
		}
	}

	/**
	 * Write a whole new file.
	 */
	public void writeFull(STDocument doc) throws IOException {
		String version = doc.getVersion() == null ? "1.7" : doc.getVersion();
		write("%PDF-" + version + "\n");
		// A comment line of bytes above 127, which the PDF header convention uses to mark the file
		// as binary.
		write(new byte[] { '%', (byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3, '\n' });
		List<COSIndirectObject> objects = collect(doc, false);
		writeObjectsAndXRef(doc, objects, -1, true);
	}

	/**
	 * Write an incremental update: data (the earlier revisions, unchanged), then the changes.
	 */
	public void writeIncremental(STDocument doc, byte[] data, long prevXRef) throws IOException {
		// The earlier revisions are copied first, byte for byte, so the new objects and the xref
		// section start after them.
		write(data);
		List<COSIndirectObject> objects = collect(doc, true);
		if (objects.isEmpty()) {
			// nothing changed: an empty update would only leave the last revision (e.g. a
			// signature's byte range) short of the file's end
			startXRef = prevXRef;
			return;
		}
		// Makes sure the first "n g obj" line of the update starts on a line of its own.
		if (data.length > 0 && data[data.length - 1] != '\n' && data[data.length - 1] != '\r') {
			write(EOL);
		}
		writeObjectsAndXRef(doc, objects, prevXRef, false);
	}

	protected void writeIndirectObject(COSIndirectObject io) throws IOException {
		write(io.getObjectNumber() + " " + io.getGenerationNumber() + " obj\n");
		writeObject(io.dereference());
		write("\nendobj\n");
	}

	protected void writeName(COSName name) throws IOException {
		StringBuilder sb = new StringBuilder("/");
		for (byte b : name.byteValue()) {
			int c = b & 0xff;
			if (isRegular(c)) {
				sb.append((char) c);
			} else {
				sb.append('#').append(String.format("%02X", c));
			}
		}
		write(sb.toString());
	}

	/**
	 * Write object in PDF syntax at the current offset.
	 */
	public void writeObject(COSObject object) throws IOException {
		if (object instanceof COSObjectProxy) {
			writeProxy((COSObjectProxy) object);
		} else if (object instanceof COSStream) {
			COSStream stream = (COSStream) object;
			byte[] bytes = stream.getEncodedBytes();
			writeDictionary(stream.getDict(), (long) bytes.length);
			// The dictionary's /Length is the exact byte count of the data between the "stream"
			// and "endstream" line breaks.
			write("\nstream\r\n");
			write(bytes);
			write("\r\nendstream");
		} else if (object instanceof COSDictionary) {
			writeDictionary((COSDictionary) object, null);
		} else if (object instanceof COSArray) {
			writeArray((COSArray) object);
		} else if (object instanceof COSName) {
			writeName((COSName) object);
		} else if (object instanceof COSString) {
			writeString((COSString) object);
		} else if (object instanceof COSInteger || object instanceof COSFixed || object instanceof COSBoolean) {
			write(object.toString());
		} else {
			// Any other object type is written as null.
			write("null");
		}
	}

	protected void writeObjectsAndXRef(STDocument doc, List<COSIndirectObject> objects, long prev, boolean full)
			throws IOException {
		// Maps each object number to its offset and generation number, kept for the xref entries.
		TreeMap<Integer, long[]> offsets = new TreeMap<>();
		for (COSIndirectObject io : objects) {
			offsets.put(io.getObjectNumber(), new long[] { randomAccess.getOffset(), io.getGenerationNumber() });
			writeIndirectObject(io);
		}
		// /Size is one more than the highest object number among all of the document's objects,
		// not only the ones written now, and is at least 1.
		int size = 1;
		for (COSIndirectObject io : doc.getObjects()) {
			size = Math.max(size, io.getObjectNumber() + 1);
		}
		startXRef = randomAccess.getOffset();
		write("xref\n");
		// A full write adds entry 0, the head of the free list, with offset 0 and generation
		// 65535.
		if (full) {
			offsets.put(0, new long[] { 0, 65535 });
		}
		List<Integer> numbers = new ArrayList<>(offsets.keySet());
		Collections.sort(numbers);
		int i = 0;
		// Runs of consecutive numbers become one subsection. For the numbers 0, 1, 2, 5, 6 the
		// headers are "0 3" and "5 2". Each entry is a 10-digit offset, a 5-digit generation, f or
		// n, and CRLF.
		while (i < numbers.size()) {
			int j = i;
			while (j + 1 < numbers.size() && numbers.get(j + 1) == numbers.get(j) + 1) {
				j++;
			}
			write(numbers.get(i) + " " + (j - i + 1) + "\n");
			for (int k = i; k <= j; k++) {
				long[] entry = offsets.get(numbers.get(k));
				boolean free = numbers.get(k) == 0;
				write(String.format("%010d %05d %s\r\n", entry[0], entry[1], free ? "f" : "n"));
			}
			i = j + 1;
		}
		write("trailer\n");
		writeDictionary(trailerFor(doc, size, prev), null);
		write("\nstartxref\n" + startXRef + "\n%%EOF\n");
		// Proxies fill their space only now, after %%EOF, when every offset in the file is final.
		endProxies();
	}

	protected void writeProxy(COSObjectProxy proxy) throws IOException {
		// With reserved space, only blanks go out and the position is handed to the proxy, which
		// fills it later with writeAt. Without reserved space, the object the proxy points to is
		// written in place.
		if (proxy.getReserved() > 0) {
			long position = randomAccess.getOffset();
			byte[] blanks = new byte[proxy.getReserved()];
			Arrays.fill(blanks, (byte) ' ');
			write(blanks);
			proxy.written(position, blanks.length);
			proxies.add(proxy);
		} else {
			writeObject(proxy.dereference());
		}
	}

	protected void writeString(COSString string) throws IOException {
		byte[] bytes = string.byteValue();
		StringBuilder sb = new StringBuilder();
		// A hex string writes each byte as two uppercase hex digits.
		if (string.isHexString()) {
			sb.append('<');
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xff));
			}
			sb.append('>');
			write(sb.toString());
			return;
		}
		// In a literal string, parentheses and backslash are escaped, CR and LF become \r and \n,
		// and other bytes outside printable ASCII become three octal digits, so 0x07 becomes \007.
		sb.append('(');
		for (byte b : bytes) {
			int c = b & 0xff;
			switch (c) {
			case '(':
			case ')':
			case '\\':
				sb.append('\\').append((char) c);
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\n':
				sb.append("\\n");
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					sb.append('\\').append(String.format("%03o", c));
				} else {
					sb.append((char) c);
				}
			}
		}
		sb.append(')');
		write(sb.toString());
	}
}
