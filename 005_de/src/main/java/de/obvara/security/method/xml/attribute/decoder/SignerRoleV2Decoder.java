/*
 * Decodes a SignerRoleV2 element into a version-2 signer-attributes attribute. It follows the same
 * steps as SignerRoleDecoder but looks for CertifiedRolesV2 instead. Inside each CertifiedRole it
 * decodes the X509AttributeCertificate child rather than the role element itself.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.signature.attribute.impl.SignerAttributesV2Attribute;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Decoder for {@linkplain ISignerAttributesV2Attribute} elements / attributes.
 * 
 */
public class SignerRoleV2Decoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SignerRoleV2";

	@Override
	public ISignerAttributesV2Attribute decodeAttribute(Element eAttribute)
			throws IOException {
		IX509AttributeCertificate[] attributeCertificates = null;
		try {
			attributeCertificates = decodeAttributeCertificates(eAttribute);
		} catch (CertificateException | DOMException e) {
			// Checked certificate failures and DOM failures are wrapped in IOException with the
			// original as the cause, so the decoder throws only one exception type.
			throw new IOException(e);
		}
		IX509Attribute[] claimedAttributes = decodeClaimedAttributes(eAttribute);
		return new SignerAttributesV2Attribute(attributeCertificates,
				claimedAttributes);
	}

	protected IX509AttributeCertificate[] decodeAttributeCertificates(
			Element eAttribute) throws IOException, CertificateException,
			DOMException {
		Element eCertifiedRolesV2 = DOMTools.getElementFirst(eAttribute,
				"CertifiedRolesV2");
		// Without CertifiedRolesV2 an empty array is returned, so the attribute gets an empty
		// certificate array rather than null.
		if (eCertifiedRolesV2 == null) {
			return new IX509AttributeCertificate[0];
		}
		List<Element> eCertifiedRoleList = DOMTools.getElements(
				eCertifiedRolesV2, "CertifiedRole");
		// A growable list is used instead of a fixed array because roles without an
		// X509AttributeCertificate child are skipped. For example, three CertifiedRole elements,
		// one of which lacks the child, yield a two-element array.
		List<IX509AttributeCertificate> result = new ArrayList<IX509AttributeCertificate>();
		for (Element eCertifiedRole : eCertifiedRoleList) {
			Element eX509AttributeCertificate = DOMTools.getElementFirst(
					eCertifiedRole, "X509AttributeCertificate");
			// Only the first X509AttributeCertificate child is decoded, and any other content of a
			// CertifiedRole is ignored.
			if (eX509AttributeCertificate != null) {
				result.add(XMLDSigMarshaller.get()
						.decodeEncapsulatedPKIDataTypeAttributeCertificate(
								eX509AttributeCertificate));
			}
		}
		return result
				.toArray(new IX509AttributeCertificate[result.size()]);
	}

	protected IX509Attribute[] decodeClaimedAttributes(Element eAttribute)
			throws IOException {
		Element eClaimedRoles = DOMTools.getElementFirst(eAttribute,
				"ClaimedRoles");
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
		return "0.4.0.19122.1.1";
	}

}
