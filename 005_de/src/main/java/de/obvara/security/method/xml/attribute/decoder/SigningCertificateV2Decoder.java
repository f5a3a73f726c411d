/*
 * Decodes a signing-certificate V2 property element into an attribute that holds one entry for
 * each Cert element. Unlike the V1 decoder, the issuer and serial part is optional and is carried
 * as Base64-encoded DER. loadIssuerSerial decodes that part into an ASN.1 IssuerSerial, and
 * getIssuerName renders its issuer as an X.500 name string. createSigningCertificate is protected,
 * so a subclass can change how a single Cert becomes an entry while decodeAttribute keeps the
 * iteration.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.impl.SigningCertificate;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decoder for attribute
 * /SignedProperties/SignedSignatureProperties/SigningCertificateV2
 * 
 */
public class SigningCertificateV2Decoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedSignatureProperties/SigningCertificateV2"; //$NON-NLS-1$

	public SigningCertificateV2Decoder() {
		super();
	}

	protected ISigningCertificate createSigningCertificate(Element cert)
			throws IOException {
		IDigest digest = null;
		IssuerSerial issuerSerial = null;
		// CertDigest is still required: if it is missing, the method throws and the whole
		// attribute fails.
		NodeList certDigestNodes = cert.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#", "CertDigest"); //$NON-NLS-1$ //$NON-NLS-2$
		if (certDigestNodes.getLength() > 0) {
			digest = XMLDSigMarshaller.get().decodeDigestAlgAndValue(
					(Element) certDigestNodes.item(0));
		} else {
			throw new IOException("element 'CertDigest' is required"); //$NON-NLS-1$
		}
		NodeList issuerSerialNodes = cert.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#", "IssuerSerialV2"); //$NON-NLS-1$ //$NON-NLS-2$
		// issuerSerialV2 optional
		if (issuerSerialNodes.getLength() > 0) {
			issuerSerial = loadIssuerSerial((Element) issuerSerialNodes.item(0));
		}
		// Without an IssuerSerialV2 element both values stay null, so the entry carries only the
		// digest.
		String issuerName = null;
		BigInteger serialNumber = null;
		if (issuerSerial != null) {
			serialNumber = issuerSerial.getSerial().getValue();
			// The name can be null even when a serial number is present, because getIssuerName
			// maps an unparsable issuer to null.
			issuerName = getIssuerName(issuerSerial);
		}
		return new SigningCertificate(issuerName, serialNumber, digest);
	}

	@Override
	public ISigningCertificateAttribute decodeAttribute(Element signingCert)
			throws IOException {
		NodeList certNodes = signingCert.getElementsByTagNameNS(
				"http://uri.etsi.org/01903/v1.3.2#", "Cert"); //$NON-NLS-1$ //$NON-NLS-2$
		int numNodes = certNodes.getLength();
		// As in the V1 decoder, having no Cert elements yields null rather than an empty
		// attribute.
		if (numNodes == 0) {
			return null;
		}
		List<ISigningCertificate> signingCerts = new ArrayList<ISigningCertificate>(
				numNodes);
		for (int i = 0; i < certNodes.getLength(); i++) {
			Element cert = (Element) certNodes.item(i);
			ISigningCertificate signingCertificate = createSigningCertificate(cert);
			signingCerts.add(signingCertificate);
		}
		return new SigningCertificateAttribute(
				signingCerts.toArray(new ISigningCertificate[signingCerts
						.size()]));
	}

	/**
	 * A parse failure is swallowed and mapped to null, so one unreadable issuer does not fail the
	 * decode. The returned string is the X500Principal's toString form.
	 */
	protected String getIssuerName(IssuerSerial issuerSerial) {
		X500Principal issuerPrincipal;
		try {
			issuerPrincipal = CertificateTools.parsePrincipal(issuerSerial
					.getIssuer());
		} catch (IOException e) {
			return null;
		}
		if (issuerPrincipal != null) {
			return issuerPrincipal.toString();
		}
		return null;
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.47"; //$NON-NLS-1$
	}

	private IssuerSerial loadIssuerSerial(Element issuerSerialElement)
			throws IOException {
		String base64IssuerSerial = issuerSerialElement.getTextContent();
		// Empty content is rejected explicitly instead of being handed on to the Base64 and ASN.1
		// steps.
		if (StringTools.isEmpty(base64IssuerSerial)) {
			throw new IOException("element text content missong"); //$NON-NLS-1$
		}
		byte[] derIssuerSerial = Base64.decode(base64IssuerSerial);
		// The Base64 text becomes DER bytes. These are parsed into a generic ASN.1 object, which
		// the IssuerSerial factory then turns into the typed value.
		IssuerSerial issuerSerial = (IssuerSerial) IssuerSerial.FACTORY.create(ASN1Tools
				.create(derIssuerSerial));
		return issuerSerial;
	}

}
