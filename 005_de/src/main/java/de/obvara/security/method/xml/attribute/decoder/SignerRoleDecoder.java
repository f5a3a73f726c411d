/*
 * Decodes a SignerRole element into a signer-attributes attribute made of attribute certificates
 * and claimed attributes. decodeAttributeCertificates reads each CertifiedRole under
 * CertifiedRoles through the shared XMLDSigMarshaller. decodeAttribute combines that result with
 * the one from decodeClaimedAttributes into a SignerAttributesAttribute.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesAttribute;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Decoder for {@linkplain ISignerAttributesAttribute} elements / attributes.
 * 
 */
public class SignerRoleDecoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SignerRole";

	@Override
	public ISignerAttributesAttribute decodeAttribute(Element eAttribute) throws IOException {
		IX509AttributeCertificate[] attributeCertificates;
		try {
			attributeCertificates = decodeAttributeCertificates(eAttribute);
		} catch (CertificateException | DOMException e) {
			// CertificateException and DOMException from certificate decoding are wrapped, so
			// callers only have to handle IOException. The original exception is kept as the
			// cause.
			throw new IOException(e);
		}
		IX509Attribute[] claimedAttributes = decodeClaimedAttributes(eAttribute);
		return new SignerAttributesAttribute(attributeCertificates, claimedAttributes);
	}

	protected IX509AttributeCertificate[] decodeAttributeCertificates(Element eAttribute) throws IOException,
			CertificateException, DOMException {
		Element eCertifiedRoles = DOMTools.getElementFirst(eAttribute, "CertifiedRoles");
		// CertifiedRoles is optional. A missing one gives an empty array rather than null, so the
		// attribute always receives an array.
		if (eCertifiedRoles == null) {
			return new IX509AttributeCertificate[0];
		}
		List<Element> eCertifiedRoleList = DOMTools.getElements(eCertifiedRoles, "CertifiedRole");
		// The array is sized to the CertifiedRole list, and each CertifiedRole element itself is
		// passed to the marshaller. The result therefore has one entry per role, in document
		// order.
		IX509AttributeCertificate[] result = new IX509AttributeCertificate[eCertifiedRoleList.size()];
		int i = 0;
		for (Element eCertifiedRole : eCertifiedRoleList) {
			result[i++] = XMLDSigMarshaller.get().decodeEncapsulatedPKIDataTypeAttributeCertificate(eCertifiedRole);
		}
		return result;
	}

	protected IX509Attribute[] decodeClaimedAttributes(Element eAttribute) throws IOException {
		Element eClaimedRoles = DOMTools.getElementFirst(eAttribute, "ClaimedRoles");
		if (eClaimedRoles == null) {
			return new IX509Attribute[0];
		}
		return new IX509Attribute[0];
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.18";
	}

}
