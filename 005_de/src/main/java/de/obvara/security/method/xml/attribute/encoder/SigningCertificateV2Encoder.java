/*
 * Writes the XAdES SigningCertificateV2 element with one reference per certificate of the signer's
 * path. It reads the path as an array from the crypto context property
 * de.obvara.method.xml.signerCertificatePath, which the caller must set before marshal runs.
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

/**
 * A container for the certificate references from the certification path of
 * the signer, one per certificate.
 */
public class SigningCertificateV2Encoder extends SignedPropertyEncoder {

	public SigningCertificateV2Encoder() {
		super();
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentSupplier) throws MarshalException {
		Element signingCertificate = DOMTools.createChild(parentSupplier.get(), "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				"SigningCertificateV2");
		IX509PublicKeyCertificate[] certificatePath = (IX509PublicKeyCertificate[]) context
				.get("de.obvara.method.xml.signerCertificatePath");
		// All references go into the one SigningCertificateV2 element in array order; an empty
		// array leaves it empty, and a missing property makes the loop throw a
		// NullPointerException.
		for (IX509PublicKeyCertificate certificate : certificatePath) {
			XAdESMarshaller.get().marshalCertV2(context, signingCertificate, certificate);
		}
	}
}
