/*
 * JAXB binding of the list of input documents. Document hashes and Other elements are kept in one
 * mixed list in their document order.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * dss:InputDocuments; of the schema's choice (Document, TransformedData, DocumentHash, Other) the
 * document hashes and other documents are bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "documentOrTransformedDataOrDocumentHash" })
@XmlRootElement(name = "InputDocuments")
public class InputDocuments {

	// The element name picks the class of each entry: a DocumentHash element becomes a
	// DocumentHash and an Other element becomes an AnyType. Marshalling goes the other way, by
	// class.
	@XmlElements({ @XmlElement(name = "DocumentHash", type = DocumentHash.class),
			@XmlElement(name = "Other", type = AnyType.class) })
	protected List<Object> documentOrTransformedDataOrDocumentHash;

	// Created lazily and never null; callers add entries to the returned live list, since there is
	// no setter.
	public List<Object> getDocumentOrTransformedDataOrDocumentHash() {
		if (documentOrTransformedDataOrDocumentHash == null) {
			documentOrTransformedDataOrDocumentHash = new ArrayList<>();
		}
		return documentOrTransformedDataOrDocumentHash;
	}
}
