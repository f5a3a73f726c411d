/*
 * Decodes a RevocationValues element into an attribute that holds CRLs and OCSP responses.
 * decodeAttribute gathers the CRLValues and OCSPValues elements. getX509CRLs and getOCSPs then
 * walk each one's EncapsulatedCRLValue or EncapsulatedOCSPValue descendants and base64-decode the
 * text to DER. CRLs are parsed as ASN.1 CertificateList structures. OCSP entries go through
 * decode, which accepts either a full OCSPResponse or a bare BasicOCSPResponse. Any decoding
 * failure aborts the whole attribute with an IOException.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.crl.common.X509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.OCSPResponse;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.impl.RevocationValuesAttribute;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RevocationValuesDecoder extends SingleValueXMLAttributeDecoder {

	private static final String NODE_PATH = "UnsignedProperties/UnsignedSignatureProperties/RevocationValues";

	/**
	 * Decodes one EncapsulatedOCSPValue node by reading its text content as base64 DER and parsing
	 * it into an ASN.1 primitive.
	 */
	protected IOCSPResponse decode(Node encapsulatedOCSPValue) throws IOException {
		String base64Value = encapsulatedOCSPValue.getTextContent();
		byte[] derOCSP = Base64.decode(base64Value);
		ASN1Primitive object = ASN1Tools.create(derOCSP);
		// sometimes the OCSP response is a BasicOCSPResponse,
		// sometimes a blank OCSPResponse
		if (object instanceof ASN1Sequence && ((ASN1Sequence) object).size() > 2) {
			BasicOCSPResponse basicOcsp = BasicOCSPResponse.getInstance(object);
			return new OCSPResponse(new BasicOCSPResp(basicOcsp));
		}
		// Otherwise the object is read as a full OCSPResponse and handed to OCSPTools to convert
		// into the project's response type.
		return OCSPTools.decodeOCSPResponse(org.bouncycastle.asn1.ocsp.OCSPResponse.getInstance(object));
	}

	@Override
	public IRevocationValuesAttribute decodeAttribute(Element revocationValues) throws IOException {
		// The descendant search finds CRLValues and OCSPValues at any depth. If either is absent,
		// its list is empty and the attribute gets an empty array rather than null.
		NodeList crlValuesList = revocationValues.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
				"CRLValues");
		IX509CRL[] crls = getX509CRLs(crlValuesList);
		NodeList ocspValuesList = revocationValues.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
				"OCSPValues");
		IOCSPResponse[] ocsps = getOCSPs(ocspValuesList);
		return new RevocationValuesAttribute(crls, ocsps);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	private IOCSPResponse[] getOCSPs(NodeList ocspValuesList) throws IOException {
		List<IOCSPResponse> result = new ArrayList<IOCSPResponse>(ocspValuesList.getLength());
		for (int i = 0; i < ocspValuesList.getLength(); i++) {
			// Each item is an OCSPValues element. The cast holds because getElementsByTagNameNS
			// returns only elements.
			Element crlValue = (Element) ocspValuesList.item(i);
			NodeList encapsulatedOCSPValues = crlValue.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedOCSPValue");
			for (int j = 0; j < encapsulatedOCSPValues.getLength(); j++) {
				Node encapsulatedOCSPValue = encapsulatedOCSPValues.item(j);
				IOCSPResponse ocspResponse = decode(encapsulatedOCSPValue);
				result.add(ocspResponse);
			}
		}
		// Responses keep document order, taking each OCSPValues element in turn and then its
		// encapsulated values in turn.
		return result.toArray(new IOCSPResponse[result.size()]);
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.24";
	}

	private IX509CRL[] getX509CRLs(NodeList crlValuesList) throws IOException {
		List<IX509CRL> result = new ArrayList<IX509CRL>(crlValuesList.getLength());
		for (int i = 0; i < crlValuesList.getLength(); i++) {
			Element crlValue = (Element) crlValuesList.item(i);
			NodeList encapsulatedCrlValues = crlValue.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
					"EncapsulatedCRLValue");
			for (int j = 0; j < encapsulatedCrlValues.getLength(); j++) {
				String base64Value = encapsulatedCrlValues.item(j).getTextContent();
				byte[] derCRL = Base64.decode(base64Value);
				try {
					// ASN1Tools.create parses the DER bytes, and CertificateList.getInstance maps
					// them onto the X.509 CRL structure before X509CRL wraps it.
					CertificateList certificateList = CertificateList.getInstance(ASN1Tools.create(derCRL));
					result.add(new X509CRL(certificateList));
				} catch (CRLException e) {
					// A CRLException from building the wrapper becomes an IOException, so one bad
					// CRL fails the whole attribute.
					throw new IOException(e.getLocalizedMessage(), e);
				}
			}

		}
		return result.toArray(new IX509CRL[result.size()]);
	}

}
