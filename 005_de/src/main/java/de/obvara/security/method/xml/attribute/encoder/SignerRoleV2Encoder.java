/*
 * Writes a XAdES SignerRoleV2 element the same way as the SignerRole encoder, but with V2 element
 * names and one more wrapper level. createSignerRoleElement takes the parent from the supplier
 * once and appends SignerRoleV2 in the 1.3.2 namespace with the context's prefix or xades132. For
 * a non-empty collection it adds CertifiedRolesV2, holding one CertifiedRole per certificate, in
 * iteration order.
 */
package de.obvara.security.method.xml.attribute.encoder;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.xml.common.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.Collection;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;

/**
 * Certified signer roles.
 * <p>
 * A set of one or more attribute certificates containing roles of the signer.
 *
 */
public class SignerRoleV2Encoder extends SignedPropertyEncoder {
	private Collection<IX509AttributeCertificate> attributeCertificates;

	public SignerRoleV2Encoder(Collection<IX509AttributeCertificate> certificates) {
		this.attributeCertificates = certificates;
	}

	/**
	 * Takes the context before the supplier, the reverse of the parameter order in the SignerRole
	 * encoder, so a subclass method written for that class's signature does not override this one.
	 */
	protected Element createSignerRoleElement(XMLCryptoContext context, Supplier<Element> parentSupplier)
			throws MarshalException {
		Element eSignerRoleV2 = DOMTools.createChild(parentSupplier.get(), "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "SignerRoleV2");
		if (!getAttributeCertificates().isEmpty()) {
			Element eCertifiedRolesV2 = DOMTools.createChild(eSignerRoleV2, "http://uri.etsi.org/01903/v1.3.2#",
					context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
					"CertifiedRolesV2");
			for (IX509AttributeCertificate attributeCertificate : getAttributeCertificates()) {
				Element eCertifiedRole = DOMTools.createChild(eCertifiedRolesV2, "http://uri.etsi.org/01903/v1.3.2#",
						context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
						"CertifiedRole");
				// Unlike the plain SignerRole form, the encapsulated certificate goes into an
				// X509AttributeCertificate child of CertifiedRole rather than into CertifiedRole
				// itself; with one certificate the path is SignerRoleV2, CertifiedRolesV2,
				// CertifiedRole, X509AttributeCertificate.
				Element eX509AttributeCertificate = DOMTools.createChild(eCertifiedRole,
						"http://uri.etsi.org/01903/v1.3.2#",
						context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
						"X509AttributeCertificate");
				XAdESMarshaller.get().marshalEncapsulatedPKIDataType(context, eX509AttributeCertificate,
						attributeCertificate);
			}

		}
		return eSignerRoleV2;
	}

	public Collection<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory xmlSignatureFactory, XMLCryptoContext context,
			Supplier<Element> parentSupplier) throws MarshalException {
		createSignerRoleElement(context, parentSupplier);
	}

}
