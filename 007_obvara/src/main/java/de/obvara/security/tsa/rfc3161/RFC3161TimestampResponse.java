/*
 * Wraps a time-stamp response that starts as either DER bytes or a decoded structure, and produces
 * the other form lazily on first request. getEncoded fills the byte field from the structure,
 * getTimeStampResp fills the structure by decoding the bytes, and getTimestamp wraps the decoded
 * response's embedded CMS token. Each derived form is cached in its field, so later calls reuse
 * it.
 */
package de.obvara.security.tsa.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.security.method.pkcs7.timestamp.TimestampToken;
import de.obvara.security.timestamp.ITimestamp;

import java.io.IOException;

/**
 * A {@link IRFC3161TimestampResponse} implementation.
 * 
 */
public class RFC3161TimestampResponse implements IRFC3161TimestampResponse {

	/**
	 * Encoded form: given by the byte constructor, or cached by getEncoded; stays null if the
	 * structure was null too.
	 */
	private byte[] data;

	private TimeStampResp timeStampResp;

	public RFC3161TimestampResponse(byte[] data) {
		this.data = data;
	}

	public RFC3161TimestampResponse(TimeStampResp timeStampResp) {
		this.timeStampResp = timeStampResp;
	}

	protected TimeStampResp decode() throws IOException {
		if (data == null) {
			return null;
		}
		return TimeStampResp.FACTORY.create(ASN1Tools.create(data));
	}

	protected byte[] encode() throws IOException {
		if (timeStampResp == null) {
			return null;
		}
		return timeStampResp.getDEREncoded();
	}

	public byte[] getEncoded() throws IOException {
		if (data == null) {
			data = encode();
		}
		return data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.tsa.rfc3161.IRFC3161TimestampResponse#getTimestamp()
	 */
	public de.obvara.security.timestamp.ITimestampToken getTimestamp() throws IOException {
		// If neither form was supplied, getTimeStampResp returns null and this call throws a
		// NullPointerException.
		CMS timeStampToken = getTimeStampResp().getTimeStampToken();
		return new TimestampToken(timeStampToken);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.tsa.rfc3161.IRFC3161TimestampResponse#getTimeStampResp()
	 */
	public TimeStampResp getTimeStampResp() throws IOException {
		// Decodes at most once; after that, the cached structure is returned even if the bytes are
		// later reassigned.
		if (timeStampResp == null) {
			timeStampResp = decode();
		}
		return timeStampResp;
	}

}
