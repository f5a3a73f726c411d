/*
 * Builds a signed attribute that carries attribute certificates. Each given certificate is
 * DER-encoded, parsed back into the ASN.1 attribute certificate type and appended in the
 * collection's iteration order.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeAttributeCertificates;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

public class AttributeCertificatesEncoder implements IAttributeEncoder {
	/**
	 * Holds the collection passed to the constructor itself, not a copy, so changes the caller
	 * makes later show up in the next encoding.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public AttributeCertificatesEncoder(
			Collection<IX509AttributeCertificate> attrCerts) {
		super();
		this.attributeCertificates = attrCerts;
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
			CMS cms, SignerInfo signerInfo) throws IOException {
		AttributeAttributeCertificates attr = AttributeAttributeCertificates.FACTORY.createNew();
	
		for (IX509AttributeCertificate cert : getAttributeCertificates()) {
			// Null entries are skipped, so a collection holding only nulls yields an attribute
			// with no certificates.
			if(cert == null) continue;
			try {
				AttributeCertificate asn1Cert = ASN1BasedTools.create(AttributeCertificate.FACTORY, cert.getEncoded());
				attr.addAttributeCertificate(asn1Cert);
			} catch (CertificateEncodingException e) {
				// The encoding failure is rethrown as an IOException with no message, keeping the
				// original exception as its cause.
				IOException ioe =  new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		}

		return attr;
	}

	/**
	 * @return Returns the attributeCertificates.
	 */
	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
