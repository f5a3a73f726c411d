/*
 * Works out, once per instance, the list of changes made to a PDF after the revision a signature
 * covers. getSubsequentChanges caches what calculateSubsequentChanges returns.
 * calculateSubsequentChanges passes the entry's COS document and its signed revision to
 * HistoryTools, and turns a COSLoadException into an IOException.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.signature.history.HistoryTools;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.List;

public class PDFChangeProvider implements IChangeProvider {

	private List<IDocumentChange> changes;

	private PDFSignatureContainerEntry signatureContainerEntry;

	public PDFChangeProvider(PDFSignatureContainerEntry signatureEntry) {
		signatureContainerEntry = signatureEntry;
	}

	public List<IDocumentChange> calculateSubsequentChanges() throws IOException {
		COSTools.IRevision signedRevision = getSignatureContainerEntry().getSignedRevision();
		// Without a signed revision there is no baseline to compare against, so this throws
		// instead of returning an empty list.
		if (signedRevision == null) {
			throw new IOException("Unable to determine changes.");
		}
		try {
			return HistoryTools.generateHistory(getSignatureContainerEntry().getDoc().cosGetDoc(), signedRevision);
		} catch (COSLoadException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * @return Returns the signatureContainerEntry.
	 */
	public PDFSignatureContainerEntry getSignatureContainerEntry() {
		return signatureContainerEntry;
	}

	/* (non-Javadoc)
	 * @see de.obvara.security.validation.IChangeProvider#getSubsequentChanges()
	 */
	@Override
	public List<IDocumentChange> getSubsequentChanges() throws IOException {
		// If calculation throws, changes stays null, so the next call tries again instead of
		// reusing a failure.
		if (changes == null) {
			changes = calculateSubsequentChanges();
		}
		return changes;
	}

}
