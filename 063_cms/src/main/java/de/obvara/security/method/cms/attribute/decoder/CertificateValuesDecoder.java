/*
 * Decodes a CMS attribute that holds a sequence of certificates into an attribute object of public
 * key certificates. decodeAttribute wraps the raw attribute in the ASN.1 certificate values type.
 * It then re-encodes each certificate it contains to DER and parses it through the shared X.509
 * certificate factory in toX509Cert. getOID names the attribute type this decoder handles.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeCertificateValues;
import de.obvara.asn1.cms.attr.CertificateValues;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.impl.CertificateValuesAttribute;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CertificateValuesDecoder implements IAttributeDecoder {
	@Override
	public ICertificateValuesAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		// The caller must pass an ASN.1 Attribute; any other type fails with a ClassCastException.
		Attribute cmsAttribute = (Attribute) srcAttribute;
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>();
		AttributeCertificateValues attrCerts = (AttributeCertificateValues) AttributeCertificateValues.FACTORY
				.create(cmsAttribute);
		if (attrCerts != null) {
			CertificateValues values = attrCerts.getCertificateValues();
			if (values != null) {
				for (Iterator certIterator = values.getAll().iterator(); certIterator
						.hasNext();) {
					Certificate cert = (Certificate) certIterator.next();
					try {
						result.add(toX509Cert(cert));
					} catch (CertificateException e) {
						// A parsing failure becomes an IOException that keeps the cause, so
						// decoding stops at the first bad certificate.
						throw new IOException(e.getLocalizedMessage(), e);
					}
				}
			}
		}
		// A missing value, a missing sequence and an empty sequence all yield null rather than an
		// attribute with no certificates.
		if (result.isEmpty()) {
			return null;
		}
		IX509PublicKeyCertificate[] certs = result
				.toArray(new IX509PublicKeyCertificate[result.size()]);
		return new CertificateValuesAttribute(certs);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

	private IX509PublicKeyCertificate toX509Cert(Certificate cert)
			throws IOException, CertificateException {
		ByteArrayInputStream is = new ByteArrayInputStream(cert.getDEREncoded());
		return X509CertificateFactory.get().createPublicKeyCertificate(is);
	}
}
