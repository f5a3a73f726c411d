/*
 * Decodes SignatureTimeStamp elements from the unsigned signature properties into one attribute
 * that holds a timestamp token per element. For each element, an EncapsulatedTimeStamp descendant
 * is base64-decoded to DER and wrapped as a CMSSignature. TimestampToken.create then turns that
 * into a token. An XMLTimeStamp descendant is routed to loadXMLTimeStamp instead.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.impl.SignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SignatureTimeStampDecoder extends CommonXMLAttributeDecoder {

	private static final String NODE_PATH = "UnsignedProperties/UnsignedSignatureProperties/SignatureTimeStamp";

	public SignatureTimeStampDecoder() {
		super();
	}

	@Override
	protected ISignatureTimestampAttribute decodeAttribute(
			List<Element> eAttributes) throws IOException {

		// The array has one slot per element, filled in list order. Each slot is assigned before
		// the loop moves on, otherwise the method throws.
		ITimestampToken[] timestamps = new ITimestampToken[eAttributes.size()];
		int index = 0;

		for (Element signatureTimestamp : eAttributes) {
			ITimestampToken timestamp = null;

			NodeList encapsulatedTimeStampNodes = signatureTimestamp
					.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"EncapsulatedTimeStamp");
			NodeList xmlTimeStampNodes = signatureTimestamp
					.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#",
							"XMLTimeStamp");

			// An EncapsulatedTimeStamp wins over an XMLTimeStamp when both exist, and only the
			// first match of the chosen kind is used. An element with neither aborts the whole
			// attribute with an IOException.
			if (encapsulatedTimeStampNodes.getLength() > 0) {
				timestamp = loadEncapsulatedTimeStamp((Element) encapsulatedTimeStampNodes
						.item(0));

			} else if (xmlTimeStampNodes.getLength() > 0) {
				timestamp = loadXMLTimeStamp((Element) xmlTimeStampNodes
						.item(0));

			} else {
				throw new IOException(
						"could not load timestamp - element didn't container the required data");
			}

			timestamps[index++] = timestamp;
		}

		return new SignatureTimestampAttribute(timestamps);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.14";
	}

	private ITimestampToken loadEncapsulatedTimeStamp(Element element)
			throws IOException {

		// The text content is the base64 of the DER-encoded timestamp token, which is read as a
		// CMS signed-data structure.
		String base64Value = element.getTextContent();
		byte[] derTimestamp = Base64.decode(base64Value);

		return TimestampToken.create(new CMSSignature(derTimestamp));
	}

	private ITimestampToken loadXMLTimeStamp(Element item) throws IOException {
		throw new IOException("XML timestamps are not supported");
	}

}
