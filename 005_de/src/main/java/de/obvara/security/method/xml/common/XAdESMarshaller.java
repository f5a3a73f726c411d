/*
 * Writes XAdES qualifying-property content into a DOM tree, partly through JAXB and partly by
 * building elements by hand. The shared instance holds one JAXBContext for the XML-DSig and both
 * ETSI XAdES object factories. marshal turns a JAXB object into children of a node, while the
 * other marshal methods create elements directly under a given parent, taking prefixes from the
 * XMLCryptoContext. Certificate references combine a SHA-256 digest, written through
 * XMLDSigMarshaller, with the issuer name and serial number.
 */
package de.obvara.security.method.xml.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.encoding.Base64;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;

import org.w3._2000._09.xmldsig.ObjectFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SingletonClass
public class XAdESMarshaller {

	static private final String ATTR_QUALIFIER_VALUE_OID_AS_URN = "OIDAsURN";

	static private final String ATTR_QUALIFIER = "Qualifier";

	static private final String EL_IDENTIFIER = "Identifier";

	static private final String EL_X509_SERIAL_NUMBER = "X509SerialNumber";

	static private final String EL_X509_ISSUER_NAME = "X509IssuerName";

	static private final String EL_ISSUER_SERIAL = "IssuerSerial";

	/**
	 * Property key understood by the GlassFish JAXB runtime; another JAXB implementation would
	 * reject it in setProperty, and marshal reports that as a MarshalException.
	 */
	static private final String PREFIX_MAPPER = "org.glassfish.jaxb.namespacePrefixMapper";

	static private final XAdESMarshaller INSTANCE = new XAdESMarshaller();

	static public XAdESMarshaller get() {
		return INSTANCE;
	}

	/**
	 * The constructor sets exactly one of these two fields: the context on success, the wrapped
	 * failure otherwise.
	 */
	private JAXBContext jaxbContext;

	private MarshalException jaxbContextException;

	/**
	 * A failing JAXBContext does not stop the singleton from being built; the error is kept and
	 * rethrown by getJaxbContext on every later use.
	 */
	protected XAdESMarshaller() {
		super();
		try {
			jaxbContext = JAXBContext.newInstance(ObjectFactory.class,
					org.etsi.uri._01903.v1_3.ObjectFactory.class, org.etsi.uri._01903.v1_4.ObjectFactory.class);
		} catch (JAXBException e) {
			jaxbContextException = new MarshalException(e);
		}
	}

	protected JAXBContext getJaxbContext() throws MarshalException {
		if (jaxbContextException != null) {
			throw jaxbContextException;
		}
		return jaxbContext;
	}

	public void marshal(Node node, Object object) throws MarshalException {
		try {
			// A fresh Marshaller is made per call, because JAXB marshallers are not thread-safe
			// while the shared context is.
			Marshaller marshaller = getJaxbContext().createMarshaller();
			marshaller.setProperty(PREFIX_MAPPER, new XAdESNamespacePrefixMapper());
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(object, node);
		} catch (JAXBException e) {
			throw new MarshalException(e);
		}
	}

	public void marshalCert(XMLCryptoContext context, Node parent, IX509PublicKeyCertificate certificate)
			throws MarshalException {
		// The context's prefix for the XAdES 1.3.2 namespace is used if one is set, else xades132,
		// which matches the prefix the JAXB mapper picks.
		Element cert = DOMTools.createChild(parent, "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "Cert");
		try {
			// The certificate's encoded form is hashed with SHA-256 and written under CertDigest
			// as DigestMethod plus DigestValue; encoding or digest failures arrive as
			// GeneralSecurityException and become MarshalException.
			IDigester digester = DigestTools.createDigester("SHA-256");
			IDigest digest = digester.digest(certificate.getEncoded());
			Element certDigest = DOMTools.createChild(cert, "http://uri.etsi.org/01903/v1.3.2#",
					context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
					"CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context, certDigest, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
		// IssuerSerial is added after CertDigest, so Cert holds the digest first and the
		// issuer/serial pair second.
		marshalIssuerSerial(context, cert, certificate);
	}

	/**
	 * Builds the same Cert with CertDigest as marshalCert but without the IssuerSerial child.
	 */
	public void marshalCertV2(XMLCryptoContext context, Node parent, IX509PublicKeyCertificate certificate)
			throws MarshalException {
		Element cert = DOMTools.createChild(parent, "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"), "Cert");
		try {
			IDigester digester = DigestTools.createDigester("SHA-256");
			IDigest digest = digester.digest(certificate.getEncoded());
			Element certDigest = DOMTools.createChild(cert, "http://uri.etsi.org/01903/v1.3.2#",
					context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
					"CertDigest");
			XMLDSigMarshaller.get().marshalDigestAlgAndValue(context, certDigest, digest);
		} catch (GeneralSecurityException e) {
			throw new MarshalException(e);
		}
	}

	public void marshalEncapsulatedPKIDataType(XMLCryptoContext context, Element element,
			IX509Certificate certificate) throws MarshalException {
		try {
			// The content becomes the Base64 form of the certificate's encoded bytes, tagged with
			// the XAdES 1.2.2 DER encoding URI; setTextContent replaces any text already in the
			// element.
			element.setAttribute("Encoding", "http://uri.etsi.org/01903/v1.2.2#DER");
			element.setTextContent(new String(Base64.encode(certificate.getEncoded())));
		} catch (CertificateEncodingException e) {
			throw new MarshalException(e);
		}
	}

	public void marshalIssuerSerial(XMLCryptoContext context, Node parent, IX509PublicKeyCertificate certificate) {
		Element issuerSerial = DOMTools.createChild(parent, "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				EL_ISSUER_SERIAL);
		Element issuerName = DOMTools.createChild(issuerSerial, XMLSignature.XMLNS,
				context.getNamespacePrefix(XMLSignature.XMLNS, "ds"), EL_X509_ISSUER_NAME);
		// The issuer name is the string form of the issuer principal, and the serial number is
		// likewise written as its string form.
		issuerName.setTextContent(String.valueOf(certificate.getIssuerX500Principal()));
		Element serialNumber = DOMTools.createChild(issuerSerial, XMLSignature.XMLNS,
				context.getNamespacePrefix(XMLSignature.XMLNS, "ds"), EL_X509_SERIAL_NUMBER);
		serialNumber.setTextContent(String.valueOf(certificate.getSerialNumber()));
	}

	public void marshalObjectIdentifierType(XMLCryptoContext context, Node parent, String oid) throws DOMException {
		Element eIdentifier = DOMTools.createChild(parent, "http://uri.etsi.org/01903/v1.3.2#",
				context.getNamespacePrefix("http://uri.etsi.org/01903/v1.3.2#", "xades132"),
				EL_IDENTIFIER);
		// Pairs with XMLDSigMarshaller.decodeObjectIdentifier: an oid of 1.2.3 is written as
		// urn:oid:1.2.3 with Qualifier OIDAsURN, and decoding cuts the eight-character prefix off
		// again.
		eIdentifier.setAttribute(ATTR_QUALIFIER, ATTR_QUALIFIER_VALUE_OID_AS_URN);
		eIdentifier.setTextContent("urn:oid:" + oid);
	}
}
