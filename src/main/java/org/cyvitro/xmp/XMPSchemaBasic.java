package org.cyvitro.xmp;

import org.w3c.dom.Element;

/**
 * The XMP Basic (xmp:CreatorTool, CreateDate, ModifyDate, ...) schema; Apache JempBox does the work.
 */
public class XMPSchemaBasic extends org.apache.jempbox.xmp.XMPSchemaBasic {

	public XMPSchemaBasic(org.apache.jempbox.xmp.XMPMetadata parent) {
		super(parent);
	}

	public XMPSchemaBasic(Element element, String prefix) {
		super(element, prefix);
	}
}
