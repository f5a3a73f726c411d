package org.cyvitro.xmp.pdfa;

import org.w3c.dom.Element;

/**
 * The PDF/A identification schema (pdfaid:part, conformance, amd, corr); Apache JempBox does the
 * work, the corrigendum is added here.
 */
public class XMPSchemaPDFAId extends org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId {

	public XMPSchemaPDFAId(org.apache.jempbox.xmp.XMPMetadata parent) {
		super(parent);
	}

	public XMPSchemaPDFAId(Element element, String prefix) {
		super(element, prefix);
	}

	/**
	 * The corrigendum (pdfaid:corr), or null.
	 */
	public String getCorr() {
		return getTextProperty(prefix + ":corr");
	}

	/**
	 * Set the corrigendum (pdfaid:corr); null removes it.
	 */
	public void setCorr(String corr) {
		setTextProperty(prefix + ":corr", corr);
	}
}
