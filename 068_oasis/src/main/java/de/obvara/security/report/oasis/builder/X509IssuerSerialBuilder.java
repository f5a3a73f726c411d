/*
 * Builds an XML-DSig X509IssuerSerial element, either from a certificate or from an explicit
 * issuer name and serial number. Both values are taken at construction, and getResult copies them
 * into a new element on each call.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.certificate.IX509Certificate;

import java.math.BigInteger;

import org.w3._2000._09.xmldsig.X509IssuerSerialType;

class X509IssuerSerialBuilder extends AbstractBuilder<X509IssuerSerialType> {

	private final String issuerName;

	private final BigInteger serialNumber;

	public X509IssuerSerialBuilder(VerificationReportBuilderContext context,
			IX509Certificate certificate) {
		super(context);
		// X500Principal.getName() with no arguments returns the RFC 2253 form, so that is the
		// issuer format written to the report.
		issuerName = certificate.getIssuerX500Principal().getName();
		serialNumber = certificate.getSerialNumber();
	}

	public X509IssuerSerialBuilder(VerificationReportBuilderContext context,
			String issuerName, BigInteger serialNumber) {
		super(context);
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;
	}

	/**
	 * Neither value is checked, so a null given to the second constructor ends up unchanged in the
	 * element.
	 */
	@Override
	public X509IssuerSerialType getResult() throws BuilderException {
		X509IssuerSerialType x509IssuerSerial = XmlDSigOF
				.createX509IssuerSerialType();
		x509IssuerSerial.setX509IssuerName(issuerName);
		x509IssuerSerial.setX509SerialNumber(serialNumber);
		return x509IssuerSerial;
	}
}
