/*
 * Turns a CertificateValues attribute into an ICertificateValuesAttribute. The wrapped ASN.1 value
 * is typed through its factory, and each contained certificate is re-encoded to DER. It is then
 * parsed by X509CertificateFactory, and the parsed certificates are returned as an array.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.attr.AttributeCertificateValues;
import de.obvara.asn1.x509.attr.CertificateValues;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.CertificateValuesAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.tools.exception.ExceptionTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * A decoder for the CertificateValues attribute.
 */
public class CertificateValuesAttributeDecoder implements IAttributeDecoder {

	public CertificateValuesAttributeDecoder() {
		super();
	}

	public ICertificateValuesAttribute decodeAttribute(Object attribute)
			throws IOException {
		// A non-Attribute argument fails here with a ClassCastException.
		Attribute attributePkcs = (Attribute) attribute;
		List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
		AttributeCertificateValues attributeCertificateValues = AttributeCertificateValues.FACTORY
				.createTyped(attributePkcs.getWrappedObject());
		if (attributeCertificateValues != null) {
			CertificateValues certValues = attributeCertificateValues
					.getCertificateValues();
			if (certValues != null) {
				// getAll is untyped, so the raw double cast is needed to iterate it as
				// certificates.
				for (Certificate certificate : (List<Certificate>) (List) certValues.getAll()) {
					try {
						certificates.add(toX509Cert(certificate));
					} catch (CertificateException e) {
						// The parse failure is rethrown as an IOException, keeping the method's
						// declared contract; one bad certificate aborts the whole decode.
						throw ExceptionTools.createIOException(e
								.getLocalizedMessage(), e);
					}
				}
			}
		}
		// A missing value, missing CertificateValues, or an empty list all give null rather than
		// an attribute with an empty array.
		if (certificates.isEmpty()) {
			return null;
		}
		IX509PublicKeyCertificate[] result = certificates
				.toArray(new IX509PublicKeyCertificate[certificates.size()]);
		return new CertificateValuesAttribute(result);

	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

	private IX509PublicKeyCertificate toX509Cert(Certificate org)
			throws IOException, CertificateException {
		// The certificate goes through its DER bytes because the factory reads from a stream.
		ByteArrayInputStream bis = new ByteArrayInputStream(org.derEncoded());
		return X509CertificateFactory.get().createPublicKeyCertificate(bis);
	}

}
