/*
 * Turns a CertificateValues element from a signature's unsigned properties into a
 * certificate-values attribute. decodeAttribute collects every EncapsulatedX509Certificate under
 * the element and base64-decodes its text to DER. The shared X509CertificateFactory then parses
 * each one, and document order is kept. getNodePath and getOID report where the element sits and
 * which identifier the attribute carries.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.impl.CertificateValuesAttribute;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CertificateValuesDecoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "UnsignedProperties/UnsignedSignatureProperties/CertificateValues";

	@Override
	public ICertificateValuesAttribute decodeAttribute(Element certificateValues) throws IOException {
		// getElementsByTagNameNS searches all descendants in document order, not only direct
		// children. Elements with any other name are ignored, and an element with no matches gives
		// an empty array.
		NodeList encapCertNodeList = certificateValues.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
				"EncapsulatedX509Certificate");
		List<IX509PublicKeyCertificate> result = new ArrayList<IX509PublicKeyCertificate>(
				encapCertNodeList.getLength());
		for (int i = 0; i < encapCertNodeList.getLength(); i++) {
			String base64Value = encapCertNodeList.item(i).getTextContent();
			byte[] derCert = Base64.decode(base64Value);
			try {
				IX509PublicKeyCertificate cert = X509CertificateFactory.get().createPublicKeyCertificate(derCert);
				result.add(cert);
			} catch (CertificateException e) {
				// A parse failure is rethrown as IOException with the original kept as its cause,
				// so the method throws only one checked exception type. The first bad certificate
				// aborts the whole attribute, and no partial result is returned.
				throw new IOException(e.getLocalizedMessage(), e);
			}
		}
		IX509PublicKeyCertificate[] certificates = result.toArray(new IX509PublicKeyCertificate[result.size()]);
		return new CertificateValuesAttribute(certificates);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.23";
	}

}
