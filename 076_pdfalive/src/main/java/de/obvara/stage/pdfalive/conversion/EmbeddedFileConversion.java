/*
 * Checks and repairs file specifications, calling the abstract convertEmbeddedFile for each
 * embedded file stream and removing whatever it rejects. File attachment annotations are handled
 * by a page visitor registered in initialize, and document-level embedded files from EmbeddedFiles
 * are handled in finish. Both routes go through convertFileSpecification, which removes rejected
 * flavors, reports specifications left without a kept stream, and fills in missing F and UF names
 * and streams. Subclasses may call convertEmbeddedPDFDocument to run the full converter on an
 * embedded PDF; the converted roll call is shared by both routes.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.pdf.pd.PDPage;
import de.obvara.processor.model.IProcessor;
import de.obvara.stage.pdfalive.processor.DocumentConverterFactory;
import de.obvara.stage.pdfalive.util.cos.COSObjectRollCall;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.pdf.PDFAComplianceLevel;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link IConversion} implementation that converts embedded files and file
 * attachments.
 */
public abstract class EmbeddedFileConversion extends AbstractConversion {

	/**
	 * REMOVE makes the caller delete the flavor, the attachment annotation or the name-tree entry.
	 */
	protected enum Action {
		KEEP, REMOVE
	};

	private static final Logger Log = LoggerFactory.getLogger(EmbeddedFileConversion.class);

	/**
	 * Order matters: the first flavor in this list with a file name or a stream supplies the
	 * fallback, so F wins over UF, and UF wins over the platform-specific keys.
	 */
	private static final Collection<COSName> FLAVORS = Arrays.asList(PDFileSpecification.DK_F,
			PDFileSpecification.DK_UF, PDFileSpecification.CN_F_DOS, PDFileSpecification.CN_F_Mac,
			PDFileSpecification.CN_F_Unix);

	private static final Collection<COSName> ESSENTIAL_FLAVORS = Arrays.asList(PDFileSpecification.DK_F,
			PDFileSpecification.DK_UF);

	private static final String DEFAULT_FILE_NAME = "unknown";

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	/**
	 * Content is checked before the file name, so a file named report.txt whose bytes start with
	 * %PDF still counts as PDF.
	 */
	private static final byte[] PDF_MAGIC_BYTES = "%PDF".getBytes(StandardCharsets.US_ASCII);

	private static final String PDF_MIME_TYPE = "application/pdf";

	/**
	 * Shared by all calls on this instance; a stream is converted only when callOff on it returns
	 * true.
	 */
	private COSObjectRollCall converted = new COSObjectRollCall();

	protected abstract Action convertEmbeddedFile(String fileName, PDEmbeddedFile embeddedFile);

	/**
	 * Runs the converter on the stream's bytes through an in-memory locator.
	 * ObjectCreationException and FunctorException become RuntimeExceptions, and an IOException
	 * caused by a COSLoadException is only logged. Any other IOException is rethrown wrapped.
	 */
	protected void convertEmbeddedPDFDocument(String fileName,
			PDEmbeddedFile embeddedFile,
			Collection<PDFAComplianceLevel> allowedComplianceLevels) {
		if (!converted.callOff(embeddedFile)) {
			return;
		}
		ByteArrayLocator locator = new ByteArrayLocator(embeddedFile.getBytes(), fileName);
		try {
			convertPDFDocument(locator, allowedComplianceLevels);
		} catch (ObjectCreationException | FunctorException e) {
			throw new RuntimeException("failed to convert embedded PDF document: " + embeddedFile, e);
		} catch (IOException e) {
			// a document that could not be loaded is only logged and left
			// unconverted
			if (!(e.getCause() instanceof COSLoadException)) {
				throw new RuntimeException(e);
			}
			Log.warn("failed to convert embedded PDF document: {} (fileName={})", embeddedFile, fileName);
		}
		// This is also reached after a logged load failure, so whatever the locator then holds
		// replaces the stream's bytes whenever it reports being out of synch.
		if (locator.isOutOfSynch()) {
			embeddedFile.setBytes(locator.getBytes());
		}
	}

	/**
	 * Returns KEEP when at least one stream passes convertEmbeddedFile. It returns REMOVE for a
	 * null specification, one with no stream, or one whose streams were all rejected. Example: F
	 * names a.pdf but its stream is rejected, and UF holds an accepted stream without a name. F is
	 * removed, UF is named a.pdf, and the essential pass then fills F with a.pdf and the UF stream
	 * wherever it lacks them.
	 */
	protected Action convertFileSpecification(PDFileSpecification fileSpecification) {
		if (fileSpecification == null) {
			Log.trace("missing file specification dictionary [REMOVE]");
			return Action.REMOVE;
		}
		/*
		 * Collect any filename and embedded file stream under any flavor.
		 */
		String anyFileName = null;
		PDEmbeddedFile anyEmbeddedFile = null;
		for (COSName flavor : FLAVORS) {
			if (anyFileName == null) {
				anyFileName = fileSpecification.getFileSpecificationString(flavor);
			}
			if (anyEmbeddedFile == null) {
				anyEmbeddedFile = fileSpecification.getEmbeddedFile(flavor);
			}
		}
		if (anyEmbeddedFile == null) {
			Log.trace("no flavor with an embedded file stream [REMOVE]: {}", fileSpecification);
			return Action.REMOVE;
		} else if (anyFileName == null) {
			Log.trace("no flavor with a file name [use default]: {}", fileSpecification);
			anyFileName = DEFAULT_FILE_NAME;
		}
		// Starts as REMOVE and turns to KEEP at the first accepted stream, so a specification
		// whose streams are all rejected is removed as a whole.
		Action action = Action.REMOVE;
		/*
		 * There is at least one flavor with an embedded file stream. Convert
		 * each flavor that contains a file stream; removed ones are dropped,
		 * kept ones without a file name get the collected file name.
		 */
		for (COSName flavor : FLAVORS) {
			PDEmbeddedFile embeddedFile = fileSpecification.getEmbeddedFile(flavor);
			if (embeddedFile != null) {
				String fileName = fileSpecification.getFileSpecificationString(flavor);
				if (convertEmbeddedFile(fileName == null ? anyFileName : fileName, embeddedFile) == Action.REMOVE) {
					Log.trace("removing flavor {}: {}", flavor, fileSpecification);
					fileSpecification.removeFlavor(flavor);
				} else {
					if (action == Action.REMOVE) {
						// the first kept stream is the one the essential flavors refer to
						anyEmbeddedFile = embeddedFile;
					}
					action = Action.KEEP;
					if (fileName == null) {
						Log.trace("set flavor {} = {}: {}", flavor, anyFileName, fileSpecification);
						fileSpecification.setFileSpecificationString(flavor, anyFileName);
					}
				}
			}
		}
		if (action == Action.KEEP) {
			/*
			 * At least one embedded file stream was kept. Make sure both
			 * essential flavors have a filename and an embedded file stream.
			 */
			for (COSName flavor : ESSENTIAL_FLAVORS) {
				if (fileSpecification.getFileSpecificationString(flavor) == null) {
					fileSpecification.setFileSpecificationString(flavor, anyFileName);
				}
				if (fileSpecification.getEmbeddedFile(flavor) == null) {
					// A stream stored directly in one entry is made indirect first, so that F and
					// UF can refer to the same stream object.
					if (!anyEmbeddedFile.cosGetObject().isIndirect()) {
						anyEmbeddedFile.cosGetObject().beIndirect();
					}
					fileSpecification.setEmbeddedFile(flavor, anyEmbeddedFile);
				}
			}
		}
		return action;
	}

	/**
	 * Finds the PDF document type by MIME type, loads the document from the locator, builds
	 * converter arguments with the allowed compliance levels and runs the converter created under
	 * the factory key. A missing type throws IOException, and a missing document or converter
	 * throws ObjectCreationException.
	 */
	public void convertPDFDocument(ILocator locator,
			Collection<PDFAComplianceLevel> allowedComplianceLevels)
			throws FunctorException, ObjectCreationException, IOException {
		IDocumentType<?, ?> pdfDocumentType = DocumentTools.getDocumentTypeForMimeType(PDF_MIME_TYPE);
		if (pdfDocumentType == null) {
			throw new IOException("no document type for MIME type '" + PDF_MIME_TYPE + "' found");
		}
		IDocument<?> document = pdfDocumentType.createFromLocator(locator, Args.create());
		if (document == null) {
			throw new ObjectCreationException("failed to create PDF document");
		}
		IArgs args = DocumentConverterFactory.createArgs(document, allowedComplianceLevels);
		IProcessor<?> converter = (IProcessor<?>) FactoryTools.createInstance("de.obvara.stage.pdfalive.converter", args);
		if (converter == null) {
			throw new ObjectCreationException("failed to create converter: " + args);
		}
		FunctorTools.asResult(converter);
	}

	/**
	 * Bytes starting with %PDF give application/pdf. Otherwise the extension of the file name is
	 * looked up as a document type. Null bytes, a null name or an unknown extension end at
	 * application/octet-stream; for example data.xyz without a PDF header gets the default.
	 */
	protected String detectMimeType(String fileName, PDEmbeddedFile embeddedFile) {
		byte[] bytes = embeddedFile.getBytes();
		if (startsWith(bytes, PDF_MAGIC_BYTES)) {
			return PDF_MIME_TYPE;
		}
		if (fileName != null) {
			String extension = FileTools.getExtension(fileName);
			String mimeType = getMimeTypeForExtension(extension);
			if (mimeType != null) {
				return mimeType;
			}
		}
		return DEFAULT_MIME_TYPE;
	}

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings, Collection<FontProfile> fontProfiles) {
		visitEmbeddedFiles(document);
	}

	private String getMimeTypeForExtension(String extension) {
		IDocumentType<?, ?> documentType = DocumentTools.getDocumentTypeForExtension(extension);
		return documentType == null ? null : documentType.getDefaultMimeType();
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker) {
		walker.addPageVisitor((page, profile) -> visitFileAttachments(page));
	}

	protected boolean isPDF(String fileName, PDEmbeddedFile embeddedFile) {
		String mimeType = detectMimeType(fileName, embeddedFile);
		return PDF_MIME_TYPE.equals(mimeType);
	}

	/**
	 * Returns false for a null array or one shorter than the pattern, such as a 3-byte stream
	 * checked against the 4-byte PDF marker.
	 */
	private boolean startsWith(byte[] array, byte[] pattern) {
		if (array == null || array.length < pattern.length) {
			return false;
		}
		for (int i = 0; i < pattern.length; i++) {
			if (array[i] != pattern[i]) {
				return false;
			}
		}
		return true;
	}

	private void visitEmbeddedFiles(PDDocument document) {
		EmbeddedFiles embeddedFiles = EmbeddedFiles.get(document);
		for (EmbeddedFile embeddedFile : embeddedFiles.getFiles()) {
			PDFileSpecification fileSpecification = embeddedFile.getFileSpecification();
			if (convertFileSpecification(fileSpecification) == Action.REMOVE) {
				Log.trace("removing embedded file: {}", embeddedFile.getName());
				embeddedFile.delete();
			}
		}
	}

	/**
	 * Iterates over a copy of the annotation list, so removing annotations from the page does not
	 * disturb the loop.
	 */
	protected void visitFileAttachments(PDPage page) {
		List<PDAnnotation> annotations = page.getAnnotations();
		if (annotations == null) {
			return;
		}
		for (PDAnnotation annotation : new ArrayList<>(annotations)) {
			if (annotation instanceof PDFileAttachmentAnnotation) {
				PDFileSpecification fileSpecification = ((PDFileAttachmentAnnotation) annotation).getFileSpecification();
				if (convertFileSpecification(fileSpecification) == Action.REMOVE) {
					Log.trace("removing attachment annotation: {}", annotation);
					page.removeAnnotation(annotation);
				}
			}
		}
	}

}
