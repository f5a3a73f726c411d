package org.cyvitro.xmp.pdfa;

import java.io.IOException;

import org.cyvitro.xmp.XMPMetadata;
import org.w3c.dom.Document;

/**
 * XMP metadata with the PDF/A identification schema (pdfaid).
 */
public class XMPMetadataPDFA extends XMPMetadata {

	public XMPMetadataPDFA() throws IOException {
		super();
		init();
	}

	public XMPMetadataPDFA(Document doc) {
		super(doc);
		init();
	}

	public XMPSchemaPDFAId addPDFAIdSchema() {
		return (XMPSchemaPDFAId) basicAddSchema(new XMPSchemaPDFAId(this));
	}

	/**
	 * The PDF/A identification schema, or null.
	 */
	public XMPSchemaPDFAId getPDFAIdSchema() throws IOException {
		return (XMPSchemaPDFAId) getSchemaByClass(XMPSchemaPDFAId.class);
	}

	private void init() {
		addXMLNSMapping(XMPSchemaPDFAId.NAMESPACE, XMPSchemaPDFAId.class);
	}
}
