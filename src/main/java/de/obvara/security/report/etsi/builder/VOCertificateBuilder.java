/*
 * Supplies the two hooks of the common validation object builder for one certificate: the
 * certificate's encoded bytes and the certificate object type URI. An encoding failure surfaces as
 * a BuilderException.
 */
package de.obvara.security.report.etsi.builder;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.report.etsi.ValidationObjectType;

import java.security.cert.CertificateEncodingException;

/**
 * Builds the validation object of a certificate.
 */
public class VOCertificateBuilder extends CommonValidationObjectBuilder {

	private final IX509Certificate certificate;

	public VOCertificateBuilder(ValidationReportBuilderContext context, IX509Certificate certificate) {
		super(context);
		this.certificate = certificate;
	}

	@Override
	protected byte[] getEncoded() throws BuilderException {
		try {
			return certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			// The encoding failure becomes the builder's checked exception, with the original as
			// its cause.
			throw new BuilderException(e);
		}
	}

	@Override
	protected String getObjectType() {
		return ValidationObjectType.CERTIFICATE.getUri();
	}

}
