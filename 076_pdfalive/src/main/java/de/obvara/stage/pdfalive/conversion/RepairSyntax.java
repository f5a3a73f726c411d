package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.pdf.st.STDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.pdf.PDFSyntaxTools;

import java.util.Collection;

/**
 * Try to repair broken PDF syntax
 * <p>
 * If any of the following conditions hold the document is saved using
 * {@link EnumWriteMode#FULL} mode.
 * <ul>
 * <li>The loading of the document reported one of the reparable load
 * warnings</li>
 * <li>The header marker is not wellformed</li>
 * <li>No EOF marker is found at the end</li>
 * <li>The cross-reference sections are not wellformed</li>
 * </ul>
 */
public class RepairSyntax extends AbstractConversion {

	/**
	 * Only these load warning codes force a rewrite. Any other warning reported by the walker
	 * leaves the document as loaded.
	 */
	private static final String[] REPARABLE_LOAD_WARNINGS = new String[] {
			"616a", "617a", "617b", "617c", "617e", "618a", "618b" };

	@Override
	public void finish(PDDocument document,
			Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		if (needsRepair(document, loadWarnings)) {
			/*
			 * Marking the document as modified forces the document framework
			 * to write a whole new file, which results in a wellformed PDF
			 * file still containing the original contents.
			 */
			forceFullRewrite(document);
		}
	}

	private void forceFullRewrite(PDDocument document) {
		/*
		 * This will assure that the document will be rewritten completely.
		 */
		STDocument stDocument = document.cosGetDoc().stGetDoc();
		// The dirty flag is needed as well as the hint: DocumentConverter saves only dirty
		// documents, so without it a file no other conversion changed would not be rewritten.
		stDocument.setDirty(true);
		stDocument.setWriteModeHint(EnumWriteMode.FULL);
	}

	private boolean needsRepair(PDDocument document,
			Collection<String> loadWarnings) {
		// The first condition that holds returns true and the remaining checks are skipped. An
		// empty warning collection just falls through to the syntax checks.
		for (String loadWarning : REPARABLE_LOAD_WARNINGS) {
			if (loadWarnings.contains(loadWarning)) {
				return true;
			}
		}
		if (!PDFSyntaxTools.hasWellformedHeader(document)) {
			return true;
		}
		if (!PDFSyntaxTools.endsWithEOFMarker(document)) {
			return true;
		}
		if (!PDFSyntaxTools.hasWellformedXRefSections(document)) {
			return true;
		}
		return false;
	}
}
