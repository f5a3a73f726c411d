/*
 * Holds signature bytes together with an optional timestamp, CRLs, OCSP responses and certificates
 * gathered for them. It is exposed both as a timestamp holder and as validation data. Any of the
 * arrays may be null, and each getter turns null into an empty stream so callers need no null
 * checks.
 */
package de.obvara.security.app.signature;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.timestamp.ITimestampSupport;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IExtendedValidationData;

import java.util.Arrays;
import java.util.stream.Stream;

public class ExtendedSignatureData extends SignatureData implements
		ITimestampSupport, IExtendedValidationData {

	private final ITimestampToken timestamp;

	private final IX509CRL[] crls;

	private final IOCSPResponse[] ocspResponses;

	private final IX509PublicKeyCertificate[] certificates;

	public static ISignatureData create(byte[] encodedSignature,
			ITimestampToken timestamp) {
		// Without a timestamp this returns plain SignatureData. A caller testing for
		// ITimestampSupport therefore only sees this type when a timestamp exists.
		if (timestamp == null) {
			return SignatureData.create(encodedSignature);
		}
		// The CRL, OCSP and certificate arrays are null here, so their getters stream nothing.
		return new ExtendedSignatureData(encodedSignature, timestamp, null,
				null, null);
	}

	public static ISignatureData create(byte[] encodedSignature,
			ITimestampToken timestamp, IX509CRL[] crls,
			IOCSPResponse[] ocspResponses,
			IX509PublicKeyCertificate[] certificates) {
		// Always builds the extended form, even when every extra is null.
		return new ExtendedSignatureData(encodedSignature, timestamp, crls,
				ocspResponses, certificates);
	}

	protected ExtendedSignatureData(byte[] encodedSignature,
			ITimestampToken timestamp, IX509CRL[] crls,
			IOCSPResponse[] ocspResponses,
			IX509PublicKeyCertificate[] certificates) {
		super(encodedSignature);
		this.timestamp = timestamp;
		this.certificates = certificates;
		this.crls = crls;
		this.ocspResponses = ocspResponses;
	}

	@Override
	public Stream<IX509PublicKeyCertificate> getCertificates() {
		if (certificates == null) {
			return Stream.empty();
		}
		// Streams the very array passed at construction, which is stored without copying.
		return Arrays.stream(certificates);
	}

	@Override
	public Stream<IX509CRL> getCRLs() {
		if (crls == null) {
			return Stream.empty();
		}
		return Arrays.stream(crls);
	}

	@Override
	public Stream<IOCSPResponse> getOCSPResponses() {
		if (ocspResponses == null) {
			return Stream.empty();
		}
		return Arrays.stream(ocspResponses);
	}

	@Override
	public ITimestampToken getTimestamp() {
		return timestamp;
	}
}
