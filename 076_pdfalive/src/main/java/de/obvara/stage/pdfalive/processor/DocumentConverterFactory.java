/*
 * Builds the converter that brings one document to a PDF/A compliance level. The allowed levels
 * are read from the invocation arguments, one level is selected for the document, and an ordered
 * list of conversions is put together for that level's part. DocumentConverter copies this list
 * and calls initialize on every conversion, walks the document once, then calls finish on each
 * conversion in the same order. Because of this, the order built here is also the order in which
 * the conversions take effect.
 */
package de.obvara.stage.pdfalive.processor;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.stage.pdfalive.conversion.AddMissingCidToGidMap;
import de.obvara.stage.pdfalive.conversion.ConvertEmbeddedFiles2;
import de.obvara.stage.pdfalive.conversion.ConvertEmbeddedFiles3;
import de.obvara.stage.pdfalive.conversion.DisableOverprintWithIccBasedCmyk;
import de.obvara.stage.pdfalive.conversion.EmbedFonts;
import de.obvara.stage.pdfalive.conversion.IConversion;
import de.obvara.stage.pdfalive.conversion.MakeAnnotationsPDFA2Compliant;
import de.obvara.stage.pdfalive.conversion.MakeColorSpacesDeviceIndependent;
import de.obvara.stage.pdfalive.conversion.MakeDocumentMetadataPDFACompliant;
import de.obvara.stage.pdfalive.conversion.MakeFontDescriptorsIndirect;
import de.obvara.stage.pdfalive.conversion.MakePagesWithTransparencyPDFA2Compliant;
import de.obvara.stage.pdfalive.conversion.ReencodeLZW;
import de.obvara.stage.pdfalive.conversion.RemoveAllEmbeddedFiles;
import de.obvara.stage.pdfalive.conversion.RemoveImageInterpolation;
import de.obvara.stage.pdfalive.conversion.RemoveInvalidCIDSets;
import de.obvara.stage.pdfalive.conversion.RemoveInvalidCharSets;
import de.obvara.stage.pdfalive.conversion.RepairFileIdentifier;
import de.obvara.stage.pdfalive.conversion.RepairFontNames;
import de.obvara.stage.pdfalive.conversion.RepairMetadata;
import de.obvara.stage.pdfalive.conversion.RepairSyntax;
import de.obvara.stage.pdfalive.conversion.SetVersionAndConformanceLevelIdentification;
import de.obvara.stage.pdfalive.util.pdf.DocumentColorSpaceCache;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The factory to create a {@link DocumentConverter} to convert a given PDF
 * document to the desired PDF/A compliance level.
 */
public class DocumentConverterFactory extends PDFADocumentProcessorFactory {

	public final static String ID = "de.obvara.stage.pdfalive.converter"; //$NON-NLS-1$

	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		// The argument may be a single level, an array, a collection, an IArgs, or a
		// comma-separated string; when the argument is absent, every level is allowed.
		Collection<PDFAComplianceLevel> allowedComplianceLevels = getAllowedComplianceLevels(args);
		// Keeps the level already declared in the document's metadata if that level is allowed;
		// otherwise the first allowed level is used.
		PDFAComplianceLevel complianceLevel = selectComplianceLevel(
				document, allowedComplianceLevels);
		Collection<IConversion> converter = createConversions(document,
				complianceLevel);
		// The converter gets the same level that the conversions were built for, so the watermark
		// check and the pdfaid values agree.
		return new DocumentConverter(this, document, complianceLevel,
				converter);
	}

	private ColorSpaceCache createColorSpaceCache(IDocument document) {
		// The cast depends on the document's impl being a PDDocument, which DocumentConverter also
		// requires.
		return new DocumentColorSpaceCache((PDDocument) document.getImpl());
	}

	/**
	 * Creates a set of {@link IConversion} instances to apply to
	 * {@code document} so that it conforms to the given PDF/A
	 * {@code complianceLevel}.
	 * 
	 * @param document
	 *            The document to convert.
	 * @param complianceLevel
	 *            The desired PDF/A compliance level.
	 * @return The created {@link IConversion} instances to apply to
	 *         {@code document}.
	 */
	protected Collection<IConversion> createConversions(IDocument document,
			PDFAComplianceLevel complianceLevel) {
		// one color space cache is created here and shared by all
		// conversions that need it
		ColorSpaceCache colorSpaceCache = createColorSpaceCache(document);
		Collection<IConversion> conversions = new ArrayList<IConversion>();
		// These twelve conversions are added for every level. For example,
		// SetVersionAndConformanceLevelIdentification writes the chosen part and conformance into
		// the metadata.
		Collections.addAll(conversions, new AddMissingCidToGidMap(),
				new EmbedFonts(), new MakeFontDescriptorsIndirect(),
				new RepairFontNames(), new MakeColorSpacesDeviceIndependent(
						colorSpaceCache), new RepairMetadata(),
				new MakeDocumentMetadataPDFACompliant(), new ReencodeLZW(),
				new RemoveImageInterpolation(), new RepairFileIdentifier(),
				new RepairSyntax(), new SetVersionAndConformanceLevelIdentification(
						complianceLevel));
		// Switching on an int part means any part other than 1, 2 or 3 gets only the twelve common
		// conversions. Part 1 ends with 14 conversions, and parts 2 and 3 end with 18 each.
		switch (complianceLevel.getPart()) {
		case 1:
			// For part 1, embedded files are removed outright rather than converted.
			Collections.addAll(conversions,
					new MakeAnnotationsPDFA2Compliant(),
					new RemoveAllEmbeddedFiles());
			break;
		case 2:
			// The part 2 and part 3 lists match except for their final embedded-file conversion.
			// The transparency conversion shares the same color space cache as the color space
			// conversion.
			Collections.addAll(conversions,
					new RemoveInvalidCharSets(),
					new RemoveInvalidCIDSets(),
					new DisableOverprintWithIccBasedCmyk(),
					new MakePagesWithTransparencyPDFA2Compliant(colorSpaceCache),
					new MakeAnnotationsPDFA2Compliant(),
					new ConvertEmbeddedFiles2());
			break;
		case 3:
			Collections.addAll(conversions,
					new RemoveInvalidCharSets(),
					new RemoveInvalidCIDSets(),
					new DisableOverprintWithIccBasedCmyk(),
					new MakePagesWithTransparencyPDFA2Compliant(colorSpaceCache),
					new MakeAnnotationsPDFA2Compliant(),
					new ConvertEmbeddedFiles3());
			break;
		}
		// The returned ArrayList keeps insertion order, so the common conversions come before the
		// part-specific ones.
		return conversions;
	}
}
