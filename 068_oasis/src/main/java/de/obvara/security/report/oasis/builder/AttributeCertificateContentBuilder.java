/*
 * Fills an AttributeCertificateContentType from the X.509 attribute certificate held in a
 * certificate validation state. getResult sets version, holder, issuer, signature algorithm,
 * serial number, validity period, attributes, issuer unique ID and extensions, reading the
 * certificate through getAttributeCertificate each time. Holder and issuer are built the same way
 * from certificate references, delegating the issuer-serial ID to X509IssuerSerialBuilder;
 * extensions come from ExtensionsBuilder, which gets both the certificate and the state. All
 * sub-builders share this builder's context.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509CertificateReference;
import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.validation.IVSCertificate;

import java.math.BigInteger;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeCertificateContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.AttributeType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.EntityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ValidityPeriodType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

/**
 * Generates a <AttributeCertificateContentType> bean from an {@link IVSCertificate}
 */
class AttributeCertificateContentBuilder extends AbstractBuilder<AttributeCertificateContentType> {

	/**
	 * Source of the certificate; never replaced after construction.
	 */
	private final IVSCertificate certificateState;

	/**
	 * Creates a new {@link AttributeCertificateContentBuilder}
	 * 
	 * @param context
	 * @param certificateState
	 */
	public AttributeCertificateContentBuilder(VerificationReportBuilderContext context,
			IVSCertificate certificateState) {
		super(context);
		this.certificateState = certificateState;
	}

	/**
	 * Transforms a {@link IX509Attribute} of the {@link IX509AttributeCertificate} into an OASIS
	 * {@link AttributeType}
	 * 
	 * @param x509Attribute
	 * @return result
	 * @throws BuilderException
	 */
	private AttributeType createAttribute(IX509Attribute x509Attribute) throws BuilderException {
		AttributeType attribute = DssVrOF.createAttributeType();
		// type:
		VerificationResultType type = DssVrOF.createVerificationResultType();
		// The attribute's type string is carried as the ResultMajor of a VerificationResultType.
		type.setResultMajor(x509Attribute.getType());
		attribute.setType(type);

		// All values of one attribute go into a single AnyType as one stringvalue DOM element
		// each; an attribute with three values gives one Value holding three elements.
		AnyType value = DssCoreOF.createAnyType();
		attribute.getValue()
				.add(value);

		// A single-valued attribute is read with the index-free getter; otherwise indices 0 to
		// size()-1 are read in order.
		if (x509Attribute.isSingleValue()) {
			// single value
			value.getAny()
					.add(toElement(x509Attribute.getStringValue()));
		} else {
			// multiple Values
			for (int i = 0; i < x509Attribute.size(); i++) {
				value.getAny()
						.add(toElement(x509Attribute.getStringValue(i)));
			}
		}
		return attribute;
	}

	private AttributeCertificateContentType.Attributes createAttributes() throws BuilderException {
		AttributeCertificateContentType.Attributes attributes = DssVrOF.createAttributeCertificateContentTypeAttributes();
		// Attributes keep the order of getX509Attributes; a certificate without attributes yields
		// an empty Attributes element.
		for (IX509Attribute attribute : this.getAttributeCertificate()
				.getX509Attributes()) {
			attributes.getAttribute()
					.add(createAttribute(attribute));
		}
		return attributes;
	}

	private ExtensionsType createExtensions() throws BuilderException {
		ExtensionsBuilder eb = new ExtensionsBuilder(this.getContext(), this.getAttributeCertificate(),
				this.certificateState);
		return eb.getResult();
	}

	/**
	 * Returns the Holder entity
	 * 
	 * @return
	 * @throws BuilderException
	 */
	private EntityType createHolder() throws BuilderException {
		EntityType holderEntity = DssVrOF.createEntityType();
		// The holder is taken from the certificate's subject reference.
		IX509CertificateReference holderRef = this.getAttributeCertificate()
				.getSubject();

		// The base certificate ID needs both serial number and issuer; if either is null it is
		// left out, while the name is set independently.
		if (holderRef.getSerialNumber() != null && holderRef.getIssuerX500Principal() != null) {
			BigInteger serialNumber = holderRef.getSerialNumber();
			// The principal's toString form is used as the issuer name.
			String issuerName = holderRef.getIssuerX500Principal()
					.toString();
			holderEntity
					.setBaseCertificateID(new X509IssuerSerialBuilder(this.getContext(), issuerName, serialNumber).getResult());
		}

		if (holderRef.getSubjectX500Principal() != null) {
			String subjectName = holderRef.getSubjectX500Principal()
					.toString();
			holderEntity.setName(subjectName);
		}

		return holderEntity;
	}

	/**
	 * Returns the Issuer entity
	 * 
	 * @return
	 * @throws BuilderException
	 */
	private EntityType createIssuer() throws BuilderException {
		EntityType issuerEntity = DssVrOF.createEntityType();
		// Built like the holder, but from the issuer reference.
		IX509CertificateReference issuerRef = this.getAttributeCertificate()
				.getIssuer();

		if (issuerRef.getSerialNumber() != null && issuerRef.getIssuerX500Principal() != null) {
			BigInteger serialNumber = issuerRef.getSerialNumber();
			String issuerName = issuerRef.getIssuerX500Principal()
					.toString();
			issuerEntity.setBaseCertificateID(new X509IssuerSerialBuilder(this.getContext(), issuerName,
					serialNumber).getResult());
		}

		if (issuerRef.getSubjectX500Principal() != null) {
			String subjectName = issuerRef.getSubjectX500Principal()
					.toString();
			issuerEntity.setName(subjectName);
		}

		return issuerEntity;
	}

	/**
	 * Always null, so no issuer unique ID is reported.
	 */
	private byte[] createIssuerUniqueID() {
		// not supported by SDK
		return null;
	}

	private String createSignatureAlgorithm() {
		// The signature algorithm OID is split into JCA encryption and hash names; XMLDSigTools is
		// then searched for an algorithm whose encryption and digest names both match.
		String jcaEnc = SignatureAlgorithm.getEncryptionAlgorithmName(this.getAttributeCertificate()
				.getSigAlgOID());
		String jcaDigest = SignatureAlgorithm.getHashAlgorithmName(this.getAttributeCertificate()
				.getSigAlgOID());
		SignatureAlgorithm algorithm = XMLDSigTools.searchSignatureAlgorithm(f -> {
			return jcaEnc.equals(f.getEncryptionAlgorithm()
					.getName());
		}, f -> {
			return jcaDigest.equals(f.getDigestAlgorithm()
					.getName());
		});
		// Null when no known algorithm matches both names.
		return algorithm == null ? null : algorithm.getName();
	}

	private ValidityPeriodType createValidityPeriod() throws BuilderException {
		ValidityPeriodType validityPeriod = DssVrOF.createValidityPeriodType();
		// A null date stays null, since toXMLGregorianCalender returns null for it.
		validityPeriod.setNotAfter(toXMLGregorianCalender(this.getAttributeCertificate()
				.getNotAfter()));
		validityPeriod.setNotBefore(toXMLGregorianCalender(this.getAttributeCertificate()
				.getNotBefore()));
		return validityPeriod;
	}

	/**
	 * 
	 * @return the IX509AttributeCertificate
	 */
	protected IX509AttributeCertificate getAttributeCertificate() {
		// Expects the state's certificate to be an attribute certificate; the cast is repeated on
		// each call.
		return (IX509AttributeCertificate) this.certificateState.getX509Certificate();
	}

	@Override
	public AttributeCertificateContentType getResult() throws BuilderException {
		AttributeCertificateContentType content = DssVrOF.createAttributeCertificateContentType();
		// The int version is widened to BigInteger.
		content.setVersion(BigInteger.valueOf(this.getAttributeCertificate()
				.getVersion()));
		content.setHolder(createHolder());
		content.setIssuer(createIssuer());
		content.setSignatureAlgorithm(createSignatureAlgorithm());
		content.setSerialNumber(this.getAttributeCertificate()
				.getSerialNumber());
		content.setAttCertValidityPeriod(createValidityPeriod());
		content.setAttributes(createAttributes());
		content.setIssuerUniqueID(createIssuerUniqueID());
		content.setExtensions(createExtensions());
		return content;
	}

}
