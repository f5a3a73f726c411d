/*
 * Lays out PKCS#1 v1.5 blocks as zero, type byte, at least eight padding bytes, a zero separator
 * and the message. Subclasses supply the padding values and the type.
 */
package de.obvara.security.encoding;

import java.io.IOException;

public abstract class PKCS1Encoding extends AbstractEncoding {

	@Override
	protected byte[] basicDecode(byte[] bytes) throws IOException {
		if (bytes.length < 10) {
			throw new IOException("message to small (" + bytes.length + ")");
		}
		int p = 1;
		if (bytes[0] != 0) {
			p--;
		}
		if (bytes[p] != getType()) {
			throw new IOException("padding type not type " + getType());
		}
		p++;
		int start = p;
		// The scan stops at the zero separator and passes every other byte to the subclass check;
		// without a zero it stops at the end, leaving an empty message.
		while (true) {
			byte b = bytes[p++];
			if (b == 0) {
				break;
			}
			checkPadding(b);
			if (p >= bytes.length) {
				break;
			}
		}
		// p - start counts the padding plus the separator, so fewer than eight padding bytes are
		// rejected.
		if (p - start < 9) {
			throw new IOException("padding too short");
		}
		byte[] message = new byte[bytes.length - p];
		System.arraycopy(bytes, p, message, 0, message.length);
		return message;
	}

	@Override
	protected byte[] basicEncode(byte[] bytes) throws IOException {
		if (bytes.length > getIntendedLengthBytes() - 11) {
			throw new IOException("message to long (" + bytes.length + ")");
		}
		int start = getIntendedLengthBytes() - bytes.length;
		byte[] encoded = new byte[getIntendedLengthBytes()];
		fillPadding(encoded, 2, start);
		encoded[0] = 0;
		encoded[1] = getType();
		// With 16 bytes and a 5-byte message, start is 11, padding fills indices 2 to 9, this zero
		// lands at 10 and the message fills 11 to 15.
		encoded[start - 1] = 0;
		System.arraycopy(bytes, 0, encoded, start, bytes.length);
		return encoded;
	}

	abstract protected void checkPadding(byte b) throws IOException;

	abstract protected void fillPadding(byte[] encoded, int pos, int limit);

	abstract public byte getType();

}
