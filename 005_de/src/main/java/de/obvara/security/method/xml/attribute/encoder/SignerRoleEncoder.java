/*
 * Writes a XAdES SignerRole element whose certified roles come from attribute certificates.
 * marshal delegates to createSignerRoleElement. That method takes the parent from the supplier
 * once and appends SignerRole in the 1.3.2 namespace, using the context's prefix for that
 * namespace or xades132 as the default. For a non-empty collection it nests a CertifiedRoles
 * container with one CertifiedRole per certificate, each filled by XAdESMarshaller.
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
public class SignerRoleEncoder extends SignedPropertyEncoder {
	private Collection<IX509AttributeCertificate> attributeCertificates;

	/**
	 * Keeps the given collection by reference, so changes made to it before marshal runs show up
	 * in the output; a null collection fails with a NullPointerException at the isEmpty check.
	 */
	public SignerRoleEncoder(Collection<IX509AttributeCertificate> certificates) {
		this.attributeCertificates = certificates;
	}

	protected Element createSignerRoleElement(Supplier<Element> parentSupplier, XMLCryptoContext context)
			throws MarshalException {
		Element eSignerRole = DOMTools.createChild(parentSupplier.get(), "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "SignerRole");
		// An empty collection yields a bare SignerRole with no CertifiedRoles child; for example,
		// two certificates give CertifiedRoles holding two CertifiedRole elements in iteration
		// order.
		if (!getAttributeCertificates().isEmpty()) {
			Element eCertifiedRoles = DOMTools.createChild(eSignerRole, "http://uri.etsi.org/01903/v1.3.2#",
					context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
					"CertifiedRoles");
			for (IX509AttributeCertificate attributeCertificate : getAttributeCertificates()) {
				Element eCertifiedRole = DOMTools.createChild(eCertifiedRoles, "http://uri.etsi.org/01903/v1.3.2#",
						context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
						"CertifiedRole");
				XAdESMarshaller.get().marshalEncapsulatedPKIDataType(context, eCertifiedRole, attributeCertificate);
			}

		}
		return eSignerRole;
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
		createSignerRoleElement(parentSupplier, context);
	}
}
