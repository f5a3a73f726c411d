package de.obvara.pdf.cos;

/**
 * Told when a document level slot (locator, dirty flag, everything) of a {@link COSDocument}
 * changed.
 */
public interface ICOSDocumentListener {

	public void changed(COSDocument document, Object slot, Object oldValue, Object newValue);
}
