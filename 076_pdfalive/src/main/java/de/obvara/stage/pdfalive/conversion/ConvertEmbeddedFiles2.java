/*
 * Keeps an embedded file only when detectMimeType recognises it as PDF. It first runs the
 * converter on that embedded PDF with the compliance levels listed below. Every other embedded
 * file is reported as REMOVE, so the base class drops that flavor.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;

import java.util.Collection;
import java.util.EnumSet;

public class ConvertEmbeddedFiles2 extends EmbeddedFileConversion {

	private static final Collection<PDFAComplianceLevel> ALLOWED_COMPLIANCE_LEVELS = EnumSet
			.of(PDFAComplianceLevel.PDFA_1A, PDFAComplianceLevel.PDFA_1B,
					PDFAComplianceLevel.PDFA_2A, PDFAComplianceLevel.PDFA_2B,
					PDFAComplianceLevel.PDFA_2U);

	@Override
	protected Action convertEmbeddedFile(String fileName, PDEmbeddedFile embeddedFile) {
		if (isPDF(fileName, embeddedFile)) {
			convertEmbeddedPDFDocument(fileName, embeddedFile,
					ALLOWED_COMPLIANCE_LEVELS);
			return Action.KEEP;
		}
		return Action.REMOVE;
	}

}
