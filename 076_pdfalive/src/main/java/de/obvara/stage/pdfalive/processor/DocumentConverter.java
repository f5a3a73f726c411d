package de.obvara.stage.pdfalive.processor;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.EnumWriteMode;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.stage.pdfalive.conversion.IConversion;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.pdf.FontProfiler;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.stage.product.pdfalive.PDFALive;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.progress.IProgressMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Perform a document level conversion.
 */
public class DocumentConverter extends CommonDocumentProcessor {

	private PDFAComplianceLevel complianceLevel;

	/**
	 * Ordered list of IConversions to apply.
	 */
	private List<IConversion> conversions;

	public DocumentConverter(IFactory factory, IDocument document,
			PDFAComplianceLevel complianceLevel,
			Collection<IConversion> conversions) {
		super(factory, document);
		this.complianceLevel = complianceLevel;
		// The copy fixes the order given by the caller for this converter, even if the caller's
		// collection changes later.
		this.conversions = new ArrayList<IConversion>(conversions);
	}

	protected void basicRun() throws Exception {
		// If conversion is not allowed, the processor is cancelled before the document is read or
		// touched.
		if (!PDFALive.get().canConvert()) {
			cancel();
			return;
		}
		PDDocument pdDocument = getPDDocument();
		IProgressMonitor monitor = getProgressMonitor();
		try {
			// This runs before any conversion and before the save below.
			PDFALive.get().watermarkIfConversionNotAuthorized(pdDocument,
					complianceLevel);

			convert(monitor, pdDocument);

			/*
			 * if there are no modifications, no need to create a new outfile.
			 */
			if (pdDocument.isDirty()) {
				save(pdDocument);
			}

			// This runs only if conversion and save did not throw. monitor.end() runs either way.
			PDFALive.get().withdrawConvert(pdDocument);
		} finally {
			monitor.end();
		}
		// Cancellation is checked after the monitor ends. A cancelled run sets no result, even
		// though the document may already be saved.
		if (monitor.isCancelled()) {
			cancel();
			return;
		}

		/*
		 * the result of this processor is the document contained in the PDFA-
		 * enabled input processor. Only the impl object of this document will
		 * be changed after convert, but not the IDocument.
		 */
		setResult(getDocument());
		ok();
	}

	/**
	 * This works in two phases. Every conversion registers with the walker, then one walk collects
	 * load warnings and font profiles. After that, finish runs for each conversion in list order
	 * with the same data, so a conversion that depends on another's changes must come later in the
	 * list.
	 */
	private void convert(IProgressMonitor monitor, PDDocument pdDocument)
			throws IOException, COSLoadException {
		FontProfiler fontProfiler = new FontProfiler();
		DocumentWalker walker = new DocumentWalker();
		walker.addPageVisitor(fontProfiler);
		for (IConversion conversion : conversions) {
			conversion.initialize(pdDocument, walker);
		}

		/*
		 * this will collect the needed information.
		 */
		walker.walk(pdDocument);

		Set<String> loadWarnings = walker.getLoadWarnings();
		Collection<FontProfile> fontProfiles = fontProfiler.getFontProfiles();
		for (IConversion conversion : conversions) {
			conversion.finish(pdDocument, loadWarnings, fontProfiles);
		}
	}

	private PDDocument getPDDocument() {
		return (PDDocument) getDocument().getImpl();
	}

	private void save(PDDocument pdDocument) throws IOException {
		/*
		 * make sure we write a new file.
		 */
		EnumWriteMode oldWriteModeHint = pdDocument.getWriteModeHint();
		boolean oldAutoUpdate = pdDocument.isAutoUpdate();
		try {
			// This forces a full write with auto update off. The previous settings are restored
			// even if save throws.
			pdDocument.setWriteModeHint(EnumWriteMode.FULL);
			pdDocument.setAutoUpdate(false);
			pdDocument.save();
		} finally {
			pdDocument.setWriteModeHint(oldWriteModeHint);
			pdDocument.setAutoUpdate(oldAutoUpdate);
		}
	}

}
