package de.obvara.security.signature;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * Attributes that describe where a signature entry sits in its signed document (e.g. the PDF field
 * name or the XPath of an XML signature). The entry's container sets them; readers use the static
 * getters, which give <code>null</code> (or <code>false</code>) when an attribute is not set.
 */
public class CommonSignatureEntryAttributes {

	/** The name of the signature field of a PDF signature. */
	public static final String ATTR_PDF_FIELD_NAME = "pdfFieldName"; //$NON-NLS-1$

	/** Boolean: the PDF signature has a visible appearance. */
	public static final String ATTR_PDF_SIGNATURE_VISIBLE = "pdfSignatureVisible"; //$NON-NLS-1$

	/** The XPath of the ds:Signature element of an XML signature. */
	public static final String ATTR_XML_SIGNATURE_ELEMENT_XPATH = "xmlSignatureElementXPath"; //$NON-NLS-1$

	/** The Id of the ds:SignatureValue element of an XML signature. */
	public static final String ATTR_XML_SIGNATURE_VALUE_ID = "xmlSignatureValueId"; //$NON-NLS-1$

	public static String getPDFFieldName(IAttributeSupport entry) {
		return (String) entry.getAttribute(ATTR_PDF_FIELD_NAME);
	}

	public static String getXMLSignatureElementXPath(IAttributeSupport entry) {
		return (String) entry.getAttribute(ATTR_XML_SIGNATURE_ELEMENT_XPATH);
	}

	/**
	 * The attribute if set, else for an entry based on an XML signature the Id of its signature
	 * value.
	 */
	public static String getXMLSignatureValueId(ISignatureContainerEntry entry) {
		String result = (String) entry.getAttribute(ATTR_XML_SIGNATURE_VALUE_ID);
		if (result == null && entry.getImpl() instanceof javax.xml.crypto.dsig.XMLSignature) {
			javax.xml.crypto.dsig.XMLSignature signature = (javax.xml.crypto.dsig.XMLSignature) entry.getImpl();
			if (signature.getSignatureValue() != null) {
				result = signature.getSignatureValue().getId();
			}
		}
		return result;
	}

	public static boolean isPDFSignatureVisible(IAttributeSupport entry) {
		return Boolean.TRUE.equals(entry.getAttribute(ATTR_PDF_SIGNATURE_VISIBLE));
	}

	public static void setPDFFieldName(IAttributeSupport entry, String fieldName) {
		entry.setAttribute(ATTR_PDF_FIELD_NAME, fieldName);
	}

	public static void setPDFSignatureVisible(IAttributeSupport entry, boolean visible) {
		entry.setAttribute(ATTR_PDF_SIGNATURE_VISIBLE, Boolean.valueOf(visible));
	}

	public static void setXMLSignatureElementXPath(IAttributeSupport entry, String xpath) {
		entry.setAttribute(ATTR_XML_SIGNATURE_ELEMENT_XPATH, xpath);
	}

	public static void setXMLSignatureValueId(IAttributeSupport entry, String id) {
		entry.setAttribute(ATTR_XML_SIGNATURE_VALUE_ID, id);
	}

	private CommonSignatureEntryAttributes() {
	}
}
