package de.obvara.security.signature.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IExtendedValidationData;

/**
 * An {@link ISignatureData} that also carries a signature timestamp and/or validation data (CRLs,
 * OCSP responses, certificates) returned by the signer.
 */
public class ExtendedSignatureData extends de.obvara.security.app.signature.ExtendedSignatureData
		implements ISignatureData {

	/**
	 * A plain {@link SignatureData} if there is no timestamp.
	 */
	public static ISignatureData create(byte[] encodedSignature, ITimestampToken timestamp) {
		if (timestamp == null) {
			return SignatureData.create(encodedSignature);
		}
		return new ExtendedSignatureData(encodedSignature, timestamp, null, null, null);
	}

	/**
	 * Both timestamp and validation data may be <code>null</code>.
	 */
	public static ISignatureData create(byte[] encodedSignature, ITimestampToken timestamp,
			IExtendedValidationData validationData) {
		if (validationData == null) {
			return new ExtendedSignatureData(encodedSignature, timestamp, null, null, null);
		}
		return new ExtendedSignatureData(encodedSignature, timestamp,
				validationData.getCRLs().toArray(IX509CRL[]::new),
				validationData.getOCSPResponses().toArray(IOCSPResponse[]::new),
				validationData.getCertificates().toArray(IX509PublicKeyCertificate[]::new));
	}

	protected ExtendedSignatureData(byte[] encodedSignature, ITimestampToken timestamp, IX509CRL[] crls,
			IOCSPResponse[] ocspResponses, IX509PublicKeyCertificate[] certificates) {
		super(encodedSignature, timestamp, crls, ocspResponses, certificates);
	}
}
