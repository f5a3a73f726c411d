package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.acroform.FormHandlerFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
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
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Signing runs in steps. First the signature dictionary and field are prepared and the document is
 * saved. Then, once the encoder's conversation completes, the entry is post-processed.
 */
public abstract class CommonPDDocumentSigner implements IPDDocumentSigner {

	static protected final ILogger Log = PACKAGE.Log;

	private IAppearanceCreator appearanceCreator;

	private PDBuildProperties buildProperties;

	private final IPDDocumentSignatureEncoder encoder;

	/**
	 * Processors run in the order they were added.
	 */
	private final List<ISignatureContainerEntryProcessor> postProcessors = new ArrayList<>();

	protected CommonPDDocumentSigner(IPDDocumentSignatureEncoder encoder) {
		this.encoder = encoder;
	}

	public void addPostProcessor(ISignatureContainerEntryProcessor processor) {
		postProcessors.add(processor);
	}

	/**
	 * Template method for concrete subclasses to provide the correct kind of
	 * {@link PDSignature} object.
	 * <p>
	 * The method is called from {@link #createPDSignature(PDDocument, PDDocumentSignerParameters)}.
	 * 
	 * @return A {@link PDSignature}. Must not be <code>null</code>
	 */
	abstract protected PDSignature basicCreatePDSignature();

	/**
	 * Create the {@link PDSignature} to be used to sign the document
	 * <p>
	 * This method
	 * <ul>
	 * <li>fills in {@link PDSignature#setBuildProperties(PDBuildProperties)}</li>
	 * <li>calls {@link #preparePDSignature(PDSignature, PDAFSignatureField, PDDocument, PDDocumentSignerParameters)}
	 * <li>calls {@link FormHandler#setFieldValue(PDAcroFormField, Object)}}
	 * </ul>
	 * 
	 * @param document
	 *            The {@link PDDocument} to be signed
	 * @param parameters
	 *            The {@link PDDocumentSignerParameters parameters}
	 * @return The {@link PDSignature} to be used to sign the document
	 */
	protected PDSignature createPDSignature(PDDocument document,
			PDDocumentSignerParameters parameters) {
		// The field is created first because preparePDSignature receives it. Its value is set
		// last, after the signature has been prepared.
		PDAFSignatureField field = createPDSignatureAppearance(document,
				parameters);
		PDSignature pdSignature = basicCreatePDSignature();
		pdSignature.setBuildProperties(getBuildProperties());
		preparePDSignature(pdSignature, field, document, parameters);
		// Stores the prepared signature dictionary as the value of the field.
		FormHandlerFactory.get().createFormHandler(document, null)
				.setFieldValue(field, pdSignature);
		return pdSignature;
	}

	/**
	 * Create the correct kind of {@link PDAFSignatureField}
	 * <p>
	 * If the {@link PDDocumentSignerParameters parameters} have a field
	 * location set, then the "visual" representation of the signer logic is
	 * created by the {@link #getAppearanceCreator() appearanceCreator}
	 * 
	 * @param document
	 *            The {@link PDDocument} to be signed
	 * @param parameters
	 *            The {@link PDDocumentSignerParameters parameters}
	 * @return The signature field
	 */
	protected PDAFSignatureField createPDSignatureAppearance(
			PDDocument document, PDDocumentSignerParameters parameters) {
		// A field definition takes precedence over a field reference. It must name an existing
		// field, or IllegalArgumentException is thrown.
		IFieldDefinition fieldDefinition = parameters.getFieldDefinition();
		if (fieldDefinition != null) {
			PDAFSignatureField result = (PDAFSignatureField) fieldDefinition
					.getField();
			if (result == null) {
				throw new IllegalArgumentException("signature field '"
						+ fieldDefinition.getFieldName() + "' doesn't exist");
			}
			return result;
		}
		// if there is a field reference use this
		Object fieldReference = parameters.getFieldReference();
		if (fieldReference == null) {
			Log.debug("no field position set, creating invisible signature.");
			// create an invisible signature field
			NewFieldReference invisible = new NewFieldReference(document, "Sig");
			invisible.setVisible(false);
			fieldReference = invisible;
		}
		// Any non-null field reference must be an IFieldReference, otherwise this cast throws
		// ClassCastException.
		PDAFSignatureField result = (PDAFSignatureField) ((IFieldReference) fieldReference)
				.getField();
		if (result == null) {
			throw new IllegalArgumentException(
					"signature field '"
							+ ((IFieldReference) fieldReference).getFieldName()
							+ "' doesn't exist");
		}
		// The parameters' appearance creator takes precedence over the signer's own.
		IAppearanceCreator creator = parameters.getAppearanceCreator() != null
				? parameters.getAppearanceCreator() : getAppearanceCreator();
		if (creator == null) {
			return result;
		}
		// Only visible fields get an appearance, and only when an appearance creator is set.
		if (((IFieldReference) fieldReference).isVisible()) {
			AppearanceCreatorTools.setAppearanceCreator(result, creator);
			AppearanceCreatorTools.createAppearance(result);
		}
		return result;
	}

	/**
	 * Process the new {@link ISignatureContainerEntry entry}
	 * <ul>
	 * <li>process in {@link #postProcess(ISignatureContainerEntry)}</li>
	 * <li>save eventually dirty document</li>
	 * </ul>
	 * 
	 * @param document
	 *            The {@link PDDocument}
	 * @param pdSignature
	 *            The {@link PDSignature}
	 * @return The new {@link PDFSignatureContainer}
	 * @throws SecurityApplicationException
	 * @throws IOException
	 */
	protected PDFSignatureContainer documentSigned(PDDocument document,
			PDSignature pdSignature) throws SecurityApplicationException,
			IOException {
		// The container is read back from the signed document, and the entry is looked up by the
		// same PDSignature.
		PDFSignatureContainer signatureContainer = PDFSignatureContainer
				.createSignatureContainer(document);
		ISignatureContainerEntry signature = signatureContainer
				.getEntry(pdSignature);
		postProcess(signature);
		// Post-processors may change the document, so it is saved again only when they did.
		if (document.isDirty()) {
			document.save();
		}
		return signatureContainer;
	}

	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	public PDBuildProperties getBuildProperties() {
		return buildProperties;
	}

	public IPDDocumentSignatureEncoder getEncoder() {
		return encoder;
	}

	public List<ISignatureContainerEntryProcessor> getPostProcessors() {
		// Returns a copy, so a processor can add post-processors while postProcess is iterating
		// without disturbing that loop.
		return new ArrayList<>(postProcessors);
	}

	protected void postProcess(ISignatureContainerEntry signature)
			throws SecurityApplicationException, IOException {
		for (ISignatureContainerEntryProcessor processor : getPostProcessors()) {
			processor.process(this, signature);
		}
	}

	/**
	 * Do all preprocessing required before saving the document to the
	 * destination.
	 * 
	 * @param document
	 *            The document to be signed
	 * @param parameters
	 *            The {@link PDDocumentSignerParameters parameters}
	 * @return The {@link PDSignature} to be used in signature processing
	 */
	protected PDSignature prepareDocument(PDDocument document,
			PDDocumentSignerParameters parameters) throws SecurityApplicationException {
		// The signature dictionary must exist before the encoder is initialized with it.
		PDSignature pdSignature = createPDSignature(document, parameters);
		// Modifiers run before the encoder is initialized, so the encoder sees the final
		// dictionary.
		for (ISignatureModifier modifier : parameters.getModifier()) {
			if (modifier != null) {
				modifier.modify(this, pdSignature);
			}
		}
		getEncoder().initialize(document, pdSignature);
		return pdSignature;
	}

	/**
	 * Template method for subclasses to take care of signature preparation.
	 * <p>
	 * This method is meant to take care of signature specific things, no matter
	 * where they come from. E.g. from the {@link PDAFSignatureField
	 * signatureField}, the {@link PDDocument document} or the
	 * {@link PDDocumentSignerParameters parameters}
	 * 
	 * @param pdSignature
	 *            The {@link PDSignature} which can be prepared
	 * @param signatureField
	 *            The {@link PDAFSignatureField} used to sign
	 * @param document
	 *            The {@link PDDocument} to be signed
	 * @param parameters
	 *            The {@link PDDocumentSignerParameters parameters}
	 */
	protected void preparePDSignature(PDSignature pdSignature,
			PDAFSignatureField signatureField, PDDocument document,
			PDDocumentSignerParameters parameters) {
		// do nothing
	}

	protected void saveDocument(PDDocument document, ILocator destination)
			throws IOException {
		ILocator locator;
		// A null destination saves the document back to its own locator.
		if (destination == null) {
			locator = document.getLocator();
		} else {
			locator = destination;
		}
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("saving document to '" + locator.getPath() + "'");
		}
		document.save(locator);
	}

	public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
		this.appearanceCreator = appearanceCreator;
	}

	public void setBuildProperties(PDBuildProperties buildProperties) {
		this.buildProperties = buildProperties;
	}

	@Override
	public IConversation<ISignatureContainer> sign(
			final PDDocument document,
			final ILocator destination,
			final PDDocumentSignerParameters parameters) {
		PDSignature pdSignature = null;
		try {
			if (!parameters.isSkipPermissionCheck()) {
				checkPermissions(document);
			}
			// The document is saved before the conversation is continued. documentSigned runs only
			// after the encoder's conversation completes.
			pdSignature = prepareDocument(document, parameters);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner prepared");
			saveDocument(document, destination);
			Trace.get().sample(Level.DEBUG, "CommonPDDocumentSigner saved");
			final PDSignature finalpdSignature = pdSignature;
			IConversation conversation = getEncoder()
					.getConversation();
			return conversation
					.thenApply(data -> documentSigned(document,
							finalpdSignature));
		} catch (COSRuntimeException e) {
			// An IOException cause is passed through unchanged. Any other cause is wrapped in an
			// IOException that keeps its message. Without a cause, the exception itself fails the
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
			// Unwraps the SecurityApplicationException that
			// AbstractStoreSignatureField.signByteRange wraps in an IOException.
			if (e.getCause() instanceof SecurityApplicationException) {
				return Conversation
						.failed((SecurityApplicationException) e.getCause());
			}
			return Conversation.failed(e);
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		}
	}

	/**
	 * Check that the document's permissions allow this signature; throws if not. Does nothing by
	 * default.
	 */
	protected void checkPermissions(PDDocument document) throws SecurityApplicationException {
		// do nothing by default
	}

}
