/*
 * Builds a signer-attributes CMS attribute whose single SignerAttribute lists the given attribute
 * certificates, each re-parsed from its DER encoding into an ASN.1 AttributeCertificate. The
 * constructor stores the collection without copying it, and getAttribute reads it on each call, so
 * later changes to the collection show up in later attributes.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributes;
import de.obvara.asn1.cms.attr.SignerAttribute;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

public class SignerAttributesEncoder implements IAttributeEncoder {

	/**
	 * Must be non-null when getAttribute runs, because the loop iterates it without a null check.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerAttributesEncoder(Collection<IX509AttributeCertificate> attrCerts) {
		this.attributeCertificates = attrCerts;
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo) throws IOException {
		AttributeSignerAttributes signerAttributes = AttributeSignerAttributes.FACTORY.createNew();
		SignerAttribute signerAttribute = SignerAttribute.FACTORY.createNew();
		signerAttributes.setSignerAttribute(signerAttribute);
		for (IX509AttributeCertificate cert : getAttributeCertificates()) {
			// Null entries are skipped, so a collection holding only nulls gives the same result
			// as an empty one: a SignerAttribute with no certified attributes.
			if (null == cert) {
				continue;
			}
			AttributeCertificate asn1Cert;
			try {
				asn1Cert = ASN1BasedTools.create(AttributeCertificate.FACTORY, cert.getEncoded());
				signerAttribute.addCertifiedAttributes(asn1Cert);
			} catch (CertificateEncodingException e) {
				// An encoding failure is rethrown as an IOException with no message to fit the
				// declared signature, and the original exception is kept as its cause.
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		}
		return signerAttributes;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
