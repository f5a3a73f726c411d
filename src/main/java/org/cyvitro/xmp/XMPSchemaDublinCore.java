package org.cyvitro.xmp;

import org.w3c.dom.Element;

/**
 * The Dublin Core (dc:title, creator, description, ...) schema; Apache JempBox does the work.
 */
public class XMPSchemaDublinCore extends org.apache.jempbox.xmp.XMPSchemaDublinCore {

	public XMPSchemaDublinCore(org.apache.jempbox.xmp.XMPMetadata parent) {
		super(parent);
	}

	public XMPSchemaDublinCore(Element element, String prefix) {
		super(element, prefix);
	}
}
