package de.obvara.security.report.etsi;

import java.util.Optional;

/**
 * The types of validation objects of an ETSI TS 119 102-2 report with their URIs.
 */
public enum ValidationObjectType {

	CERTIFICATE("urn:etsi:019102:validationObject:certificate"), //$NON-NLS-1$
	CRL("urn:etsi:019102:validationObject:CRL"), //$NON-NLS-1$
	OCSPRESPONSE("urn:etsi:019102:validationObject:OCSPResponse"), //$NON-NLS-1$
	TIMESTAMP("urn:etsi:019102:validationObject:timestamp"), //$NON-NLS-1$
	EVIDENCERECORD("urn:etsi:019102:validationObject:evidencerecord"), //$NON-NLS-1$
	PUBLICKEY("urn:etsi:019102:validationObject:publicKey"), //$NON-NLS-1$
	SIGNEDDATA("urn:etsi:019102:validationObject:signedData"), //$NON-NLS-1$
	OTHER("urn:etsi:019102:validationObject:other"); //$NON-NLS-1$

	static public Optional<ValidationObjectType> ofUri(String uri) {
		for (ValidationObjectType value : values()) {
			if (value.uri.equals(uri)) {
				return Optional.of(value);
			}
		}
		return Optional.empty();
	}

	private final String uri;

	private ValidationObjectType(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

}
