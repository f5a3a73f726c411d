package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.design.widget.IFieldDefinition;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDBuildProperties;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureContainerEntryProcessor;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Abstract base class for {@link IPDDocumentSigner} implementations.
 * 
 * Base class for classes implementing the actual PDF signature compliance. This
 * implementation is invariant with respect to the algorithms and container
 * formats used.
 * 
 */
public abstract class CommonPDDocumentSigner implements IPDDocumentSigner {
	static protected final Logger Log = LoggerFactory
			.getLogger(CommonPDDocumentSigner.class);

	private PDBuildProperties buildProperties;
	private final IPDDocumentSignatureEncoder encoder;
	/**
	 * Finalizers run in the order they were added, once per signature after it has been applied.
	 */
	private final List<ISignatureContainerEntryProcessor> finalizers = new ArrayList<>();

	protected CommonPDDocumentSigner(IPDDocumentSignatureEncoder encoder) {
		super();
		this.encoder = encoder;
	}

	/**
	 * Add an {@link ISignatureContainerEntryProcessor} finalizer to the
	 * document signer.
	 * 
	 * @param additionalMapper
	 */
	public void addFinalizer(ISignatureContainerEntryProcessor additionalMapper) {
		finalizers.add(additionalMapper);
	}

	protected abstract PDSignature basicCreatePDSignature();

	protected void checkPermissions(PDDocument pdDocument)
			throws SecurityApplicationException {
		// do nothing by default
	}

	protected PDSignature createPDSignature(PDDocument pdDocument,
			PDDocumentSignerParameters parameters) {
		PDAFSignatureField pdSignatureField = createPDSignatureAppearance(
				pdDocument, parameters);
		PDSignature pdSignature = basicCreatePDSignature();
		// The build properties may be null. They are set before subclasses prepare the dictionary,
		// so subclasses see them.
		pdSignature.setBuildProperties(getBuildProperties());
		preparePDSignature(pdSignature, pdSignatureField, pdDocument,
				parameters);
		// The signature dictionary becomes the value of the field, which links it into the
		// document's form.
		FormHandlerFactory.get().createFormHandler(pdDocument, null)
				.setFieldValue(pdSignatureField, pdSignature);
		return pdSignature;
	}

	/**
	 * Extract or create the target signature field for {@code pdDocument}.
	 * 
	 * @param pdDocument
	 * @param parameters
	 * @return The signature field to hold the created PDFSignature dictionary.
	 */
	protected PDAFSignatureField createPDSignatureAppearance(
			PDDocument pdDocument, PDDocumentSignerParameters parameters) {
		// A field definition takes precedence over a field reference. With a definition, no
		// appearance is created.
		IFieldDefinition fieldDefinition = parameters.getFieldDefinition();
		if (fieldDefinition != null) {
			// backwards compatibility
			PDAFSignatureField result = (PDAFSignatureField) fieldDefinition
					.getField();
			if (result == null) {
				throw new IllegalArgumentException("signature field '"
						+ fieldDefinition.getFieldName() + "' doesn't exist");
			}
			return result;
		}
		IFieldReference fieldReference = parameters.getFieldReference();
		if (fieldReference == null) {
			Log.debug("no field position set, creating invisible signature.");
			// Without a reference a new field is created. Its appearance is created below only if
			// the reference reports it as visible.
			fieldReference = new NewFieldReference(pdDocument, "Sig");
		}

		PDAFSignatureField result = (PDAFSignatureField) fieldReference
				.getField();
		if (result == null) {
			throw new IllegalArgumentException("signature field '"
					+ fieldReference.getFieldName() + "' doesn't exist");
		}
		if (parameters.getAppearanceCreator() != null
				&& fieldReference.isVisible()) {
			AppearanceCreatorTools.setAppearanceCreator(result,
					parameters.getAppearanceCreator());
			AppearanceCreatorTools.createAppearance(result);
		}
		return result;
	}

	/**
	 * The signature has been applied, generate a result.
	 * <p>
	 * Finalize the container entry, save the document if needed and return
	 * the signature container.
	 * <p>
	 * 
	 * @param pdDocument
	 * @return The {@link PDFSignatureContainer} for this signature operation.
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	protected PDFSignatureContainer documentSigned(PDDocument pdDocument,
			PDSignature pdSignature, ISignatureData signatureData)
			throws SecurityApplicationException, IOException {
		PDFSignatureContainer result = PDFSignatureContainer
				.createSignatureContainer(pdDocument);
		// Finalizers may modify the document through the entry. The save below persists such
		// changes.
		ISignatureContainerEntry entry = result.getEntry(pdSignature);
		/*
		 * additional modifications
		 */
		doFinalize(entry, signatureData);
		/*
		 * finally save the document if previous operations dirtied it
		 */
		if (pdDocument.isDirty()) {
			pdDocument.save();
		}
		return result;
	}

	protected void doFinalize(ISignatureContainerEntry entry,
			ISignatureData signatureData) throws SecurityApplicationException,
			IOException {
		for (ISignatureContainerEntryProcessor finalizer : getFinalizers()) {
			finalizer.process(this, entry, signatureData);
		}
	}

	/**
	 * Let the list of modifiers handle the PDSignature dictionary.
	 * 
	 * The default implementation will invoke
	 * {@link ISignatureModifier#modify(IPDDocumentSigner, PDSignature)} on each
	 * element of {@code modifier}.
	 * 
	 * Subclasses may additionally modify the dictionary.
	 * 
	 * @param pdSignature
	 * @param modifier
	 * @throws SecurityApplicationException
	 */
	protected void doModify(PDSignature pdSignature,
			List<ISignatureModifier> modifier)
			throws SecurityApplicationException {
		for (ISignatureModifier each : modifier) {
			each.modify(this, pdSignature);
		}
	}

	public PDBuildProperties getBuildProperties() {
		return buildProperties;
	}

	public IPDDocumentSignatureEncoder getEncoder() {
		return encoder;
	}

	public List<ISignatureContainerEntryProcessor> getFinalizers() {
		// A copy is returned, so finalizers added while the list is being iterated do not affect
		// the current run.
		return new ArrayList<>(finalizers);
	}

	/**
	 * Prepare the signature operation.
	 * 
	 * This prepares the PDF part of the signature operation (the signature
	 * dictionary, the form field and the appearance) and initializes the
	 * encoder.
	 * 
	 * @param parameters
	 * 
	 * @throws SecurityApplicationException
	 * 
	 */
	protected PDSignature prepareDocument(PDDocument pdDocument,
			PDDocumentSignerParameters parameters)
			throws SecurityApplicationException {
		PDSignature result = createPDSignature(pdDocument, parameters);
		// Modifiers run before the encoder is initialized, so the encoder sees the final
		// dictionary.
		doModify(result, parameters.getModifier());
		getEncoder().initialize(pdDocument, result);

		return result;
	}

	protected void preparePDSignature(PDSignature pdSignature,
			PDAFSignatureField pdSignatureField, PDDocument pdDocument,
			PDDocumentSignerParameters parameters) {
		// do nothing by default
	}

	protected void saveDocument(PDDocument pdDocument, ILocator destination)
			throws IOException {
		ILocator target;
		if (destination == null) {
			// A null destination means the document is saved over its own locator.
			target = pdDocument.getLocator();
		} else {
			target = destination;
		}
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("saving document to '" + target.getPath() + "'");
		}
		pdDocument.save(target);
	}

	public void setBuildProperties(PDBuildProperties buildProperties) {
		this.buildProperties = buildProperties;
	}

	@Override
	public IConversation<PDFSignatureContainer> sign(PDDocument pdDocument,
			ILocator destination, PDDocumentSignerParameters parameters) {
		try {
			if (!parameters.isSkipPermissionCheck()) {
				checkPermissions(pdDocument);
			}

			PDSignature pdSignature = prepareDocument(pdDocument, parameters);

			// side effect: a prepared PDSignature dict is now known to the
			// encoder

			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner prepared");

			// Saving writes the reserved /Contents and /ByteRange entries, which is when the byte
			// range is signed.
			saveDocument(pdDocument, destination);

			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner saved");

			// The conversation is fetched only after saving, because the CMS encoders set it while
			// the document is written.
			IConversation<ISignatureData> conversation = getEncoder()
					.getConversation();
			return conversation.thenApply(signatureData -> documentSigned(
					pdDocument, pdSignature, signatureData));
		} catch (COSRuntimeException e) {
			// An IOException cause is passed on unchanged, any other cause is wrapped in an
			// IOException, and without a cause the runtime exception itself fails the
			// conversation.
			if (e.getCause() instanceof IOException) {
				return Conversation.failed((IOException) e.getCause());
			}
			if (e.getCause() != null) {
				return Conversation.failed(new IOException(e.getCause()
						.getLocalizedMessage(), e.getCause()));
			}
			return Conversation.failed(e);
		} catch (IOException e) {
			// A SecurityApplicationException that was wrapped to pass through the IOException-only
			// writer callbacks is unwrapped again here.
			if (e.getCause() instanceof SecurityApplicationException) {
				return Conversation.failed((SecurityApplicationException) e
						.getCause());
			}
			return Conversation.failed(e);
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
	}
}
