package org.cyvitro.impl;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * XML helpers of the XMP layer; hands on to Apache JempBox.
 */
public class XMLUtil {

	/**
	 * The serialized document in encoding.
	 */
	public static byte[] asByteArray(Document doc, String encoding) throws TransformerException {
		return org.apache.jempbox.impl.XMLUtil.asByteArray(doc, encoding);
	}

	private XMLUtil() {
	}
}
