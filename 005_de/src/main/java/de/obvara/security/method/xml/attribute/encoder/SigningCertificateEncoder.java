/*
 * Writes the XAdES SigningCertificate element for the signer's certificate. It reads that
 * certificate from the crypto context rather than from a field, so the caller must place it under
 * the de.obvara.method.xml.signerCertificate property before marshal runs.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;

public class SigningCertificateEncoder extends SignedPropertyEncoder {

	public SigningCertificateEncoder() {
		super();
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentSupplier) throws MarshalException {
		// The element is appended to the parent before the certificate is looked up; a property
		// value of another type fails with a ClassCastException.
		Element signingCertificate = DOMTools.createChild(parentSupplier.get(), "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SigningCertificate");
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) context
				.get("de.obvara.method.xml.signerCertificate");
		XAdESMarshaller.get().marshalCert(context, signingCertificate, certificate);
	}

}
