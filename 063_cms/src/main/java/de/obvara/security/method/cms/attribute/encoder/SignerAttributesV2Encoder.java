/*
 * Produces the version-2 signer-attributes attribute, a SignerAttributeV2 that can carry a
 * CertifiedAttributesV2 container. That container holds each non-null supplied attribute
 * certificate, with each encoding parsed back into an ASN.1 AttributeCertificate. The collection
 * is stored as passed in and read again on every getAttribute call.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignerAttributesV2;
import de.obvara.asn1.cms.attr.CertifiedAttributesV2;
import de.obvara.asn1.cms.attr.SignerAttributeV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.attr.AttributeCertificate;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.Collection;

public class SignerAttributesV2Encoder implements IAttributeEncoder {

	/**
	 * Must be non-null, since getAttribute calls isEmpty on it directly.
	 */
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerAttributesV2Encoder(Collection<IX509AttributeCertificate> attrCerts) {
		this.attributeCertificates = attrCerts;
	}

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo) throws IOException {
		AttributeSignerAttributesV2 signerAttributes = AttributeSignerAttributesV2.FACTORY
				.createNew();
		SignerAttributeV2 signerAttribute = SignerAttributeV2.FACTORY.createNew();
		signerAttributes.setSignerAttribute(signerAttribute);
		// Unlike the first version, the certified-attributes container is attached only for a
		// non-empty collection. An empty collection leaves it unset, while a collection holding
		// only nulls still attaches an empty container.
		if (!getAttributeCertificates().isEmpty()) {
			CertifiedAttributesV2 certifiedAttributes = CertifiedAttributesV2.FACTORY.createNew();
			signerAttribute.setCertifiedAttributes(certifiedAttributes);
			for (IX509AttributeCertificate cert : getAttributeCertificates()) {
				// A null entry is skipped rather than failing the whole attribute.
				if (null == cert) {
					continue;
				}
				AttributeCertificate asn1Cert;
				try {
					asn1Cert = ASN1BasedTools.create(AttributeCertificate.FACTORY, cert.getEncoded());
					certifiedAttributes.addAttributeCertificate(asn1Cert);
				} catch (CertificateEncodingException e) {
					// CertificateEncodingException is wrapped in a message-less IOException with
					// the original as its cause, so callers see only the declared IOException.
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}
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
