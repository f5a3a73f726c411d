package de.obvara.pdf.encoding;

/**
 * Two byte codes equal to the UTF-16 units of the text (Identity-H with CIDs equal to the
 * characters, or callers that put glyph indices into the chars).
 */
public class IdentityEncoding extends Encoding {

	static public final IdentityEncoding SINGLETON = new IdentityEncoding();

	protected IdentityEncoding() {
		super();
	}

	@Override
	public int getDecoded(int code) {
		return code;
	}

	@Override
	protected byte[] getEncoded(char c) {
		return new byte[] { (byte) (c >> 8), (byte) c };
	}

	@Override
	public boolean isEncodable(char c) {
		return true;
	}
}
