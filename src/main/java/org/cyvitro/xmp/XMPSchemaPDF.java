package org.cyvitro.xmp;

import org.w3c.dom.Element;

/**
 * The Adobe PDF (pdf:Keywords, Producer, PDFVersion) schema; Apache JempBox does the work.
 */
public class XMPSchemaPDF extends org.apache.jempbox.xmp.XMPSchemaPDF {

	public XMPSchemaPDF(org.apache.jempbox.xmp.XMPMetadata parent) {
		super(parent);
	}

	public XMPSchemaPDF(Element element, String prefix) {
		super(element, prefix);
	}
}
