package de.obvara.document.type.pkcs7;

import de.obvara.asn1.cms.CMS;
import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.locator.ILocator;

/**
 * A PKCS#7 / CMS document; its model is the parsed {@link CMS} content info.
 */
public class PKCS7Document extends CommonDocument<CMS> {

	protected PKCS7Document(IDocumentType docType, ILocator locator, CMS impl) {
		super(docType, locator, impl);
	}

}
