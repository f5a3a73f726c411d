package de.obvara.pdf.content;

import de.obvara.pdf.cos.COSStream;

/**
 * The content of a content stream (operators and operands as PDF syntax).
 */
public class CSContent {

	static public CSContent createFromBytes(byte[] bytes) {
		return new CSContent(bytes);
	}

	static public CSContent createFromCos(COSStream stream) {
		return new CSContent(stream.getDecodedBytes());
	}

	private final byte[] bytes;

	protected CSContent(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * A new (direct) stream holding the content, compressed.
	 */
	public COSStream createStream() {
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(bytes);
		stream.addFilter(de.obvara.pdf.cos.COSName.constant("FlateDecode"));
		return stream;
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}

	@Override
	public String toString() {
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
