package de.obvara.security.document.type.rfc3161;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.model.IDocumentType;
import de.obvara.document.type.pkcs7.PKCS7Document;
import de.obvara.tools.locator.ILocator;

/**
 * This type represents RFC3161 timestamp documents, based on PKCS#7.
 * 
 */
public class RFC3161Document extends PKCS7Document {

	/**
	 * Protected: instances come from RFC3161DocumentType.createDocument, which never passes a null
	 * CMS.
	 */
	protected RFC3161Document(IDocumentType docType, ILocator locator, CMS impl) {
		super(docType, locator, impl);
	}

}
