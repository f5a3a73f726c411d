package org.cyvitro.xmp;

import java.io.IOException;

import org.w3c.dom.Document;

/**
 * XMP metadata (an XMP packet as DOM) with typed schemas; Apache JempBox does the work, the
 * schemas of this package are created for their namespaces.
 */
public class XMPMetadata extends org.apache.jempbox.xmp.XMPMetadata {

	/**
	 * New, empty metadata.
	 */
	public XMPMetadata() throws IOException {
		super();
		init();
	}

	/**
	 * The metadata held by doc.
	 */
	public XMPMetadata(Document doc) {
		super(doc);
		init();
	}

	@Override
	public XMPSchemaBasic addBasicSchema() {
		return (XMPSchemaBasic) basicAddSchema(new XMPSchemaBasic(this));
	}

	@Override
	public XMPSchemaDublinCore addDublinCoreSchema() {
		return (XMPSchemaDublinCore) basicAddSchema(new XMPSchemaDublinCore(this));
	}

	@Override
	public XMPSchemaPDF addPDFSchema() {
		return (XMPSchemaPDF) basicAddSchema(new XMPSchemaPDF(this));
	}

	@Override
	public XMPSchemaBasic getBasicSchema() throws IOException {
		return (XMPSchemaBasic) getSchemaByClass(XMPSchemaBasic.class);
	}

	@Override
	public XMPSchemaDublinCore getDublinCoreSchema() throws IOException {
		return (XMPSchemaDublinCore) getSchemaByClass(XMPSchemaDublinCore.class);
	}

	@Override
	public XMPSchemaPDF getPDFSchema() throws IOException {
		return (XMPSchemaPDF) getSchemaByClass(XMPSchemaPDF.class);
	}

	private void init() {
		addXMLNSMapping(org.apache.jempbox.xmp.XMPSchemaBasic.NAMESPACE, XMPSchemaBasic.class);
		addXMLNSMapping(org.apache.jempbox.xmp.XMPSchemaDublinCore.NAMESPACE, XMPSchemaDublinCore.class);
		addXMLNSMapping(org.apache.jempbox.xmp.XMPSchemaPDF.NAMESPACE, XMPSchemaPDF.class);
	}
}
