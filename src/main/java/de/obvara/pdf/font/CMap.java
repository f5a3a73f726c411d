package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

import org.apache.pdfbox.io.RandomAccessReadBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * A CMap of a Type 0 font: maps codes (of one or more bytes) to CIDs, or (a ToUnicode CMap) to
 * text. Predefined CMaps are named, others are streams; fontbox reads both.
 */
public class CMap {

	static public final COSName CN_Identity_H = COSName.constant("Identity-H");

	static public final COSName CN_Identity_V = COSName.constant("Identity-V");

	/**
	 * The CMap object stands for (a name or a stream), null if it cannot be read.
	 */
	static public CMap createFromCos(COSObject object) {
		try {
			if (object.asName() != null) {
				return new CMap(object, new org.apache.fontbox.cmap.CMapParser().parsePredefined(object.asName().stringValue()));
			}
			COSStream stream = object.asStream();
			if (stream != null) {
				return new CMap(object, new org.apache.fontbox.cmap.CMapParser().parse(new RandomAccessReadBuffer(stream.getDecodedBytes())));
			}
		} catch (IOException | RuntimeException e) {
			// unreadable
		}
		return null;
	}

	private final COSObject object;

	private final org.apache.fontbox.cmap.CMap cmap;

	protected CMap(COSObject object, org.apache.fontbox.cmap.CMap cmap) {
		this.object = object;
		this.cmap = cmap;
	}

	public COSObject cosGetObject() {
		return object;
	}

	/**
	 * The CID of code.
	 */
	public int getDecoded(int code) {
		return cmap.toCID(code);
	}

	/**
	 * The number of bytes of the next code read from in (codespace ranges), the code as int, or
	 * -1 at the end.
	 */
	public int readCode(InputStream in) throws IOException {
		if (in.available() <= 0) {
			return -1;
		}
		return cmap.readCode(in);
	}

	/**
	 * The text of code (ToUnicode CMaps), or null.
	 */
	public String toUnicode(int code) {
		return cmap.toUnicode(code);
	}
}
