/*
 * Maps scheme names to new encoding instances, and guesses a scheme from the leading and trailing
 * bytes of a decoded block.
 */
package de.obvara.security.encoding;

import java.io.IOException;

public class EncodingTools {

	public static IEncoding createEncoding(String name) throws IOException {
		if ("PKCS1Type1".equals(name)) {
			return new PKCS1Type1Encoding();
		}
		if ("PKCS1Type2".equals(name)) {
			return new PKCS1Type2Encoding();
		}
		if ("ISO9796p2s1".equals(name)) {
			return new ISO9796p2s1Encoding();
		}
		if ("Dinsig9796".equals(name)) {
			return new Dinsig9796Encoding();
		}
		if ("WellKnown".equals(name)) {
			return new WellKnownEncoding();
		}
		if ("Noop".equals(name)) {
			return new NoopEncoding();
		}
		// Names match exactly and case-sensitively; any other name, null included, ends here.
		throw new IOException("encoding scheme " + name + " unknown");
	}

	public static IEncoding guessEncoding(byte[] clearBytes) {
		// An optional leading zero is skipped, so the type byte is read at index 1 or 0; an empty
		// array, or a one-byte array holding zero, throws ArrayIndexOutOfBoundsException.
		int p = 1;
		if (clearBytes[0] != 0) {
			p--;
		}
		if (clearBytes[p] == 1) {
			return new PKCS1Type1Encoding();
		}
		if (clearBytes[p] == 2) {
			return new PKCS1Type2Encoding();
		}
		if ((clearBytes[clearBytes.length - 1] & 0xff) == 0xbc) {
			// a leading 0x60 marks the Dinsig variant of ISO 9796
			if (clearBytes[0] == 0x60) {
				return new Dinsig9796Encoding();
			}
			return new ISO9796p2s1Encoding();
		}
		// null means no known layout was recognised.
		return null;
	}

}
