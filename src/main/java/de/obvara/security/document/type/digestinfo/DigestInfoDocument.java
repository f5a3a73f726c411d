package de.obvara.security.document.type.digestinfo;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ILocator;

/**
 * A DER encoded DigestInfo (the digest a remote signer posts to be signed); its model is the
 * decoded {@link IDigest}.
 */
public class DigestInfoDocument extends CommonDocument<IDigest> {

	protected DigestInfoDocument(IDocumentType docType, ILocator locator, IDigest impl) {
		super(docType, locator, impl);
	}

}
