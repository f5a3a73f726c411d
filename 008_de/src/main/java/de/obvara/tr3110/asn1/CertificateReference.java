/*
 * Represents a certificate reference as three ISO-8859-1 text parts, country code, holder mnemonic
 * and sequence number, which concatenate into the encoded bytes. Equality and hash code are both
 * defined on that concatenation.
 */
package de.obvara.tr3110.asn1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * the certificate references used in CVC
 * 
 */
public class CertificateReference {

	private static final String Encoding = "ISO-8859-1";

	private String countryCode = "";

	private String holderMnemonic = "";

	private String sequenceNumber = "";

	private int hash;

	/**
	 * Takes the first 2 characters as country, the last 5 as sequence number and the rest as
	 * mnemonic: "DEABC00001" gives DE, ABC, 00001. Input of 2 to 6 characters sets only the
	 * country code, and shorter input leaves all parts empty.
	 */
	public CertificateReference(byte[] b) {
		super();
		try {
			String ref = new String(b, Encoding);
			if (ref.length() >= 2) {
				countryCode = ref.substring(0, 2);
			}
			if (ref.length() >= 7) {
				holderMnemonic = ref.substring(2, ref.length() - 5);
				sequenceNumber = ref.substring(ref.length() - 5);
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public CertificateReference(String countryCode, String holderMnemonic, String sequenceNumber)
			throws IOException {
		super();
		this.countryCode = countryCode;
		this.holderMnemonic = holderMnemonic;
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CertificateReference))
			return false;
		// Compares encoded bytes, so parts split differently but with the same concatenation are
		// equal.
		return Arrays.equals(getEncoded(), ((CertificateReference) obj).getEncoded());
	}

	public String getCountryCode() {
		return countryCode;
	}

	public byte[] getEncoded() {
		try {
			String ref = countryCode + holderMnemonic + sequenceNumber;
			return ref.getBytes(Encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getHolderMnemonic() {
		return holderMnemonic;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * Caches the 31-multiplier hash of the encoded bytes; a hash that comes out 0 is recomputed on
	 * every call.
	 */
	@Override
	public int hashCode() {
		int c = hash;
		if (c == 0) {
			byte[] encoded = getEncoded();
			for (int i = 0; i < encoded.length; i++)
				c = c * 31 + encoded[i];
			hash = c;
		}
		return c;
	}

	@Override
	public String toString() {
		return countryCode + "-" + holderMnemonic + "-" + sequenceNumber;
	}

}
