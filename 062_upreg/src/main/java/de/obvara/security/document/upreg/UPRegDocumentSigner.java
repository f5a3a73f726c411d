/*
 * Adds a further PDF signature to a PDF/A document that already holds at least one PDF signature,
 * using a digest signer that must adapt to UPRegSigner. basicSign checks PDF/A conformance, then
 * takes the last signature entry, its contents bytes, the hash over its byte range and the
 * revision that defines it, and hands these to a child digest signer. Once that signer is
 * authorized, its response gives the page, position, image and reason, and a PDFDocumentSigner is
 * built from them and its conversation returned. A DocumentSignerException raised before
 * authorization comes back as a failed conversation, not as a thrown exception.
 */
package de.obvara.security.document.upreg;

import de.obvara.cwt.awt.image.ImageIOImageContainer;
import de.obvara.cwt.image.IImage;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.design.shape.Image;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.platform.cwt.image.IPlatformImage;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.device.upreg.ParameterizedUPRegSigner;
import de.obvara.security.device.upreg.UPRegSigner;
import de.obvara.security.device.upreg.client.Layout;
import de.obvara.security.device.upreg.client.PageKey;
import de.obvara.security.device.upreg.client.Rt1GenerateResponse;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.document.type.pdf.signature.ISignatureDecorator;
import de.obvara.security.document.type.pdf.signature.PDFDocumentSigner;
import de.obvara.security.document.type.pdf.signature.PDFDocumentSignerFactory;
import de.obvara.security.document.type.pdf.signature.shape.ShapeDecoratorFactory;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoSet;
import de.obvara.security.method.pdf.signature.DSFactoryPAdESEnhanced;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.method.pdf.xmp.GenericXMPMetadata;
import de.obvara.security.method.pdf.xmp.MetadataTools;
import de.obvara.security.processor.signature.CommonDocumentSigner;
import de.obvara.security.processor.signature.DocumentSignerException;
import de.obvara.security.processor.signature.SignatureLocatorCreationStrategy;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * This class delegates signature processing based on UpReg.
 * 
 */
public class UPRegDocumentSigner extends CommonDocumentSigner {
	/**
	 * Scale factor from signature image pixels to PDF user space units.
	 */
	private static final double IMAGE_DPI_SCALE = 0.24;

	private Logger logger = LoggerFactory.getLogger(getClass());

	public UPRegDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected Collection<String> getSupportedHashAlgorithmNames() {
		return UPRegSigner.SUPPORTED_HASH_ALGORITHM_NAMES;
	}

	@Override
	protected SignatureLocatorCreationStrategy getLocatorCreationStrategy() {
		// Calling this fails at run time; the PDF signer built in createDocumentSigner gets the
		// caller's "locator" argument instead.
		throw new UnsupportedOperationException("not used in this implementation");
	}

	@Override
	protected String getSignedDocManipulationMessage() {
		return PACKAGE.Messages.getString("UPRegDocumentSigner.documentWasManipulated",
				getDocumentName());
	}

	@Override
	protected IConversation<ISignatureContainer> basicSign(IDigester digester) {
		PDDocument pdDocument = getPDDocument();
		try {
			// getPdfaPart yields 0 when there is no PDF/A id, no part, or unreadable metadata, so
			// each of these cases rejects the document.
			if (getPdfaPart(pdDocument) < 1) {
				throw new InvalidDocumentException(
						PACKAGE.Messages.getString("UPRegDocumentSigner.documentNotPdfaCompliant",
								getDocumentName()));
			}
			PDFSignatureEntry lastSignatureEntry = getLastSignatureEntry(pdDocument);
			byte[] encodedSignature = getEncodedSignature(lastSignatureEntry);
			IDigest signedDigest = getSignedDigest(pdDocument, lastSignatureEntry);
			int signedRevision = getSignedRevision(lastSignatureEntry);

			ParameterizedUPRegSigner digestSigner = createDigestSigner(encodedSignature,
					signedDigest, signedRevision);

			// The PDF signer is built only after authorization, because page, position, image and
			// reason all come from the response; thenCompose then continues with that signer's own
			// conversation.
			return digestSigner.whenAuthorized()
					.thenApply(response -> createDocumentSigner(pdDocument, digester, digestSigner,
							(Rt1GenerateResponse) response))
					.thenCompose(CommonDocumentSigner::getConversation);

		} catch (DocumentSignerException exception) {
			// Checks made before authorization are reported through the returned conversation
			// rather than thrown to the caller.
			return Conversation.failed(exception);
		}
	}

	private PDFSignatureEntry getLastSignatureEntry(PDDocument document) throws DocumentSignerException {
		// Entries that are not PDFSignatureEntry are skipped, and reduce keeps the final one in
		// stream order; with no such entry the document counts as unsigned.
		return PDFSignatureContainer.createSignatureContainer(document).getEntries().stream()
				.filter(PDFSignatureEntry.class::isInstance).reduce((current, next) -> next)
				.map(PDFSignatureEntry.class::cast)
				.orElseThrow(
						() -> new InvalidDocumentException(PACKAGE.Messages.getString("UPRegDocumentSigner.documentNotSigned",
								getDocumentName())));
	}

	private IDigest getSignedDigest(PDDocument pdDocument, PDFSignatureEntry signatureEntry)
			throws DocumentSignerException {
		PDSignature signature = signatureEntry.getPDSignature();
		COSArray cosByteRange = signature.cosGetByteRange();
		// Without a ByteRange there is no defined signed content to hash.
		if (cosByteRange == null) {
			throw new InvalidDocumentException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.missingByteRangeInSignature",
							getDocumentName()));
		}
		DigestAlgorithm digestAlgorithm = getDigestAlgorithm(signatureEntry);
		// The new hash must use the algorithm that the existing signature declares, so a signature
		// without one is rejected.
		if (digestAlgorithm == null) {
			throw new InvalidDocumentException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.signatureWithUnspecifiedHashAlgorithm",
							getDocumentName()));
		}
		// PDSignatureByteRange streams only the byte ranges covered by the existing signature;
		// try-with-resources closes the stream before the random access.
		try (IRandomAccess randomAccess = pdDocument.getLocator()
				.getRandomAccess();
				InputStream input = new PDSignatureByteRange(cosByteRange, randomAccess)) {
			IDigester digester = DigestTools.getDigester(digestAlgorithm);
			digester.digestUpdate(input);
			return digester.digestFinal();

		} catch (IOException exception) {
			// Read and close failures both surface as a failure to extract the signed hash.
			throw new InvalidDocumentException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.failedToExtractSignedHash",
							getDocumentName()),
					exception);
		}
	}

	private DigestAlgorithm getDigestAlgorithm(PDFSignatureEntry signatureEntry) {
		AlgorithmSpec<DigestAlgorithm> algorithmSpec = signatureEntry.getHashAlgorithmSpec();
		// A missing spec maps to null, which getSignedDigest rejects.
		return algorithmSpec == null ? null : algorithmSpec.getAlgorithm();
	}

	private int getSignedRevision(PDFSignatureEntry signatureEntry) throws InvalidDocumentException {
		COSObject cosSignature = signatureEntry.getPDSignature()
				.cosGetObject();
		List<COSTools.IRevision> revisions;
		try {
			revisions = COSTools.getRevisions(cosSignature.getDoc());
		} catch (IOException | COSLoadException exception) {
			throw new InvalidDocumentException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.failedToIdentifySignedRevision",
							getDocumentName()),
					exception);
		}

		// The signature dictionary's object number is used to find the revision that wrote it.
		int objectNumber = cosSignature.getIndirectObject().getKey()
				.getObjectNumber();
		// Scans from the newest revision backwards and returns a 1-based number; for example, with
		// three revisions where only the second defines the object, i=2 fails, i=1 matches and 2
		// is returned.
		for (int i = revisions.size() - 1; i >= 0; i--) {
			if (revisions.get(i).definesObject(objectNumber)) {
				return i + 1;
			}
		}

		// Reached when no revision defines the object number, including when the list is empty.
		throw new InvalidDocumentException(
				PACKAGE.Messages.getString("UPRegDocumentSigner.unknownSignedRevision",
						getDocumentName()));
	}

	private byte[] getEncodedSignature(PDFSignatureEntry signatureEntry) {
		return signatureEntry
				.getPDSignature()
				.getContentBytes();
	}

	private ParameterizedUPRegSigner createDigestSigner(byte[] lastSignature, IDigest signedDigest,
			int signedRevision) throws DocumentSignerException {
		ISigner signer;
		try {
			// The signer comes from the "digestSigner" entry of this processor's args; a creation
			// failure is wrapped.
			signer = SignerTools.getSigner(getArgs(), "digestSigner");
		} catch (ObjectCreationException exception) {
			throw new DocumentSignerException("Invalid digest signer", exception);
		}

		UPRegSigner batchSigner = AdapterTools.getAdapter(signer, UPRegSigner.class,
				null);
		// A signer that cannot be adapted to UPRegSigner yields null here and is rejected.
		if (batchSigner == null) {
			throw new DocumentSignerException("Unsupported digest signer; need a UPRegSigner");
		}

		// The child is bound to this one document through its name, the previous signature's
		// bytes, its hash and its revision.
		return batchSigner.createChild(getDocumentName(), lastSignature, signedDigest, signedRevision);
	}

	private PDFDocumentSigner createDocumentSigner(PDDocument pdDocument, IDigester digester,
			ISigner digestSigner, Rt1GenerateResponse generateResponse)
					throws ObjectCreationException, DocumentSignerException {
		Layout layout = generateResponse.getLayout();
		PDPage page = selectPage(pdDocument, layout.getPage());
		// selectPage returns null when the page tree has no page for the requested key.
		if (page == null) {
			throw new DocumentSignerException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.missingRequestedPage",
							getDocumentName(), layout.getPage()));
		}
		IImage image = createImage(generateResponse.getImage());
		// Zero sizes must be rejected here, since computeFieldDefinition divides by the image
		// width and height.
		if (image.getWidth() <= 0 || image.getHeight() <= 0) {
			throw new DocumentSignerException(PACKAGE.Messages.getString("UPRegDocumentSigner.invalidImageSize"));
		}
		IArgs fieldDefinition = computeFieldDefinition(page, layout.getLeft(), layout.getTop(),
				image.getWidth(), image.getHeight());
		ISignatureDecorator decorator = createSignatureDecorator(image);
		IAdditionalInfoSet additionalInfoSet = new PDFAdditionalInfoSet();
		additionalInfoSet.setValue("Reason", generateResponse.getSignatureReason());
		// The digester comes from the caller, the locator from this processor's args, and the
		// format is the enhanced PAdES factory.
		IArgs signerArgs = Args.createNamed("document", pdDocument,
				"locator", getArgs().get("locator"),
				"digester", digester,
				"digestSigner", digestSigner,
				"additionalInfoSet", additionalInfoSet,
				"format", DSFactoryPAdESEnhanced.get(),
				"field", fieldDefinition,
				"decorator", decorator);
		return (PDFDocumentSigner) new PDFDocumentSignerFactory().createInstance(signerArgs);
	}

	private PDPage selectPage(PDDocument pdDocument, PageKey key) {
		var pageTree = pdDocument.getPageTree();
		// PENULTIMATE falls back to the last page for a one-page document and gives null for an
		// empty one.
		return switch (key) {
		case FIRST -> pageTree.getFirstPage();
		case PENULTIMATE -> {
			PDPage lastPage = pageTree.getLastPage();
			if (lastPage != null) {
				PDPage secondLastPage = lastPage.getPreviousPage();
				if (secondLastPage != null) {
					yield secondLastPage;
				}
			}
			yield lastPage;
		}
		case ULTIMATE -> pageTree.getLastPage();
		};
	}

	private IImage createImage(byte[] data) throws DocumentSignerException {
		ILocator locator = new ByteArrayLocator(data, "imageData");
		try (ImageIOImageContainer container = ImageIOImageContainer.createFromLocator(locator)) {
			// Only the first image in the container is used.
			return container.getImageAt(0).asImage(IPlatformImage.class);
		} catch (IOException exception) {
			throw new DocumentSignerException(
					PACKAGE.Messages.getString("UPRegDocumentSigner.malformedImageData"), exception);
		}
	}

	private IArgs computeFieldDefinition(PDPage page, int x, int y, int preferredWidth,
			int preferredHeight) {
		// Normalizing orders the corners so lower-left and upper-right can be compared directly.
		CDSRectangle mediaBox = page.getMediaBox().normalize();

		// The origin is clamped so the field starts no further left than the media box and no
		// higher than its top edge.
		double left = Math.max(x, mediaBox.getLowerLeftX());
		double top = Math.min(y, mediaBox.getUpperRightY());

		// Pixel sizes are scaled by 0.24, then cut so the field ends at the right edge and the
		// bottom of the media box at most.
		double width = Math.min(preferredWidth * IMAGE_DPI_SCALE, mediaBox.getUpperRightX() - left);
		double height = Math.min(preferredHeight * IMAGE_DPI_SCALE, top - mediaBox.getLowerLeftY());

		// The smaller ratio is applied to both sides to keep the image's aspect ratio; for a
		// 1000x500 image on a 0,0,595,842 box at left 500, top 800: width min(240,95)=95, height
		// 120, scaleX 0.095 < scaleY 0.24, so height becomes 500*0.095=47.5, giving 95x47.5.
		if (width < preferredWidth || height < preferredHeight) {
			double scaleX = width / preferredWidth;
			double scaleY = height / preferredHeight;
			if (scaleX < scaleY) {
				height = preferredHeight * scaleX;
			} else {
				width = preferredWidth * scaleY;
			}
		}

		// The page's node index is passed as the field's page range.
		int pageIndex = page.getNodeIndex();
		return Args.createNamed(
				"x", left,
				"y", top,
				"width", width,
				"height", height,
				"pageRange", pageIndex);
	}

	private ISignatureDecorator createSignatureDecorator(IImage image) throws DocumentSignerException {
		// Start alignment with FILL and no proportional resize stretches the image over the whole
		// field; the aspect ratio is kept by computeFieldDefinition instead.
		RectAlignment alignment = new RectAlignment();
		alignment.setHorizontalAlignment(EnumAlignment.START);
		alignment.setHorizontalResize(EnumResize.FILL);
		alignment.setVerticalAlignment(EnumAlignment.START);
		alignment.setVerticalResize(EnumResize.FILL);
		alignment.setProportional(false);
		Image shape = Image.create(null);
		shape.setAlignment(alignment);
		shape.setImage(image);
		IArgs decoratorArgs = Args.createNamed("shapes", List.of(shape));
		try {
			return FactoryTools.createInstance(ShapeDecoratorFactory.class, decoratorArgs);
		} catch (ObjectCreationException exception) {
			throw new DocumentSignerException("Signature creation failed", exception);
		}
	}

	private PDDocument getPDDocument() {
		// Assumes the document's implementation is a PDDocument; anything else fails the cast.
		return (PDDocument) getDocument().getImpl();
	}

	/**
	 * Prefers the short name, then the long name, then "<unnamed>"; the result goes into every
	 * error message and names the child signer.
	 */
	private String getDocumentName() {
		IDocument<?> document = getDocument();
		String shortName = document.getShortName();
		if (shortName == null || shortName.isEmpty()) {
			String longName = document.getLongName();
			if (longName == null || longName.isEmpty()) {
				return "<unnamed>";
			}
			return longName;
		}
		return shortName;
	}

	private int getPdfaPart(PDDocument pdDocument) {
		try {
			// Reads the catalog's XMP metadata with the PDF/A schemas registered so the PDF/A id
			// schema can be looked up.
			Document metadata = MetadataTools.getMetadataAsDocument(pdDocument.getCatalog());
			GenericXMPMetadata xmp = GenericXMPMetadata.from(metadata).withPdfaSchemas().build();
			XMPSchemaPDFAId pdfaId = xmp.getSchema(XMPSchemaPDFAId.class);
			if (pdfaId == null) {
				return 0;
			}
			Integer part = pdfaId.getPart();
			return part == null ? 0 : part;
		} catch (IOException | NumberFormatException exception) {
			logger.debug("Failed to obtain PDF/A ID", exception);
			return 0;
		}
	}
}
