package de.obvara.security.tsa.rfc3161;

import de.obvara.security.app.timestamp.ITimestampResponse;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.tsp.TimeStampResp;

/**
 * A complete RFC 3161 TimeStampResp. The token is taken from the encoded response.
 */
public interface IRFC3161TimestampResponse extends ITimestampResponse {

	/**
	 * The DER encoded TimeStampResp.
	 */
	public byte[] getEncoded() throws IOException;

	/**
	 * The token of a granted response; <code>null</code> if the response holds none. A rejection
	 * is reported as IOException with the status.
	 */
	@Override
	default ITimestampToken getTimestamp() throws IOException {
		byte[] encoded = getEncoded();
		if (encoded == null) {
			return null;
		}
		TimeStampResp resp;
		try {
			resp = TimeStampResp.getInstance(encoded);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid timestamp response", e);
		}
		int status = resp.getStatus().getStatus().intValue();
		if (status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) {
			throw new IOException("timestamp rejected, status " + status);
		}
		if (resp.getTimeStampToken() == null) {
			return null;
		}
		return TimestampToken.create(resp.getTimeStampToken().getEncoded(ASN1Encoding.DER));
	}
}
