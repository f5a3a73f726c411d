/*
 * Wraps a parsed EvidenceRecord as a document with a type and location, and makes the inherited
 * change-flag and locator setters public so callers outside the package can update them.
 */
package de.obvara.security.document.type.ers;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.tools.locator.ILocator;

public class ERSDocument extends CommonDocument<EvidenceRecord> {

	protected ERSDocument(IDocumentType type, ILocator locator,
			EvidenceRecord impl) {
		super(type, locator, impl);
	}

	public void setChanged(boolean changed) {
		super.setChanged(changed);
	}

	public void setLocator(ILocator locator) {
		super.setLocator(locator);
	}

}
