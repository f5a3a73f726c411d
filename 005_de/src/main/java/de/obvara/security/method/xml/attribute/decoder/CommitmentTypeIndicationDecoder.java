/*
 * Decodes one or more CommitmentTypeIndication elements from the signed data object properties
 * into a single attribute that holds one indication per element. Each element contributes only the
 * OID that XMLDSigMarshaller reads from its CommitmentTypeId child. Other children of the element
 * are not read.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.method.xml.common.XMLDSigMarshaller;
import de.obvara.security.signature.attribute.ICommitmentTypeIndicationAttribute;
import de.obvara.security.signature.attribute.impl.CommitmentTypeIndicationAttribute;
import de.obvara.security.signature.policy.CommitmentTypeIndication;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Decoder for {@linkplain CommitmentTypeIndication} elements / attributes.
 * 
 */
public class CommitmentTypeIndicationDecoder extends CommonXMLAttributeDecoder {

	private static final String NODE_PATH = "SignedProperties/SignedDataObjectProperties/CommitmentTypeIndication";

	@Override
	protected ICommitmentTypeIndicationAttribute decodeAttribute(List<Element> eAttributes)
			throws IOException {
		// The array is sized to the element list, so each element fills exactly one slot in list
		// order. An empty list gives an empty array.
		ICommitmentTypeIndication[] commitmentTypeIndications = new ICommitmentTypeIndication[eAttributes.size()];
		int index = 0;
		for (Element eCommitmentType : eAttributes) {
			Element eCommitmentTypeId = DOMTools.getElementFirst(eCommitmentType, "CommitmentTypeId");
			String oid = XMLDSigMarshaller.get().decodeObjectIdentifier(eCommitmentTypeId);
			CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication(oid);
			commitmentTypeIndications[index++] = commitmentTypeIndication;
		}
		return new CommitmentTypeIndicationAttribute(commitmentTypeIndications);
	}

	@Override
	public String getNodePath() {
		return NODE_PATH;
	}

	@Override
	public String getOID() {
		return "1.2.840.113549.1.9.16.2.16";
	}

}
