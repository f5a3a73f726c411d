/*
 * Validates a document and its detached signatures in one call. The functor resolves the document
 * from "document" or takes the current one. It adds the document's own container, and one
 * container for each ILocator in "signatureContainers", to the document's SignedDocument. It then
 * validates every container that signed document iterates over and collects the states in a
 * VSDocument. Each container comes from its document's ISignatureContainerFactory adapter, and
 * detached ones receive the signed document under "signedDocument". A validator comes from the
 * container's ISignatureContainerValidator adapter or, failing that, from its validator factory; a
 * missing validator or a runtime failure yields a state instead of an exception.
 */
package de.obvara.security.processor.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.IVSDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.document.validation.VSDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Validates a document: its own signature container (from the document's
 * {@link ISignatureContainerFactory}) and the detached signature containers given as locators
 * (argument "signatureContainers"), each by the {@link ISignatureContainerValidator} the container
 * offers. The result is the document's {@link IVSDocument}.
 */
public class DocumentValidatorFactory extends CommonFactory<IFunctor<IVSDocument>> {

	public static final String ID = DocumentValidatorFactory.class.getName();

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String ARG_SIGNATURECONTAINERS = "signatureContainers"; //$NON-NLS-1$

	/**
	 * The argument under which a detached signature document's container factory gets the
	 * document it signs.
	 */
	public static final String ARG_SIGNEDDOCUMENT = "signedDocument"; //$NON-NLS-1$

	/**
	 * The validation of one document.
	 */
	static public class DocumentValidator implements IFunctor<IVSDocument> {

		private final IArgs args;

		public DocumentValidator(IArgs args) {
			this.args = args;
		}

		protected void addDetachedContainers(IDocument document, ISignedDocument signedDocument, List<?> locators)
				throws IOException {
			// Entries that are not an ILocator are skipped, so a mixed list still yields a
			// container for each locator it holds.
			for (Object value : locators) {
				if (!(value instanceof ILocator)) {
					continue;
				}
				// Each locator opens its own document with empty arguments; the signed document
				// reaches only the container factory's args, not the opened document.
				IDocument signatureDocument = DocumentTools.createFromLocator((ILocator) value, Args.create());
				IArgs containerArgs = Args.create();
				// Under "signedDocument", the factory of the detached document receives the
				// document its signatures cover.
				containerArgs.put(ARG_SIGNEDDOCUMENT, document);
				signedDocument.addSignatureContainer(createContainer(signatureDocument, containerArgs));
			}
		}

		protected ISignatureContainer createContainer(IDocument document, IArgs containerArgs) throws IOException {
			// A null document, or one that does not offer the factory adapter, gives a null
			// container.
			if (document == null) {
				return null;
			}
			ISignatureContainerFactory factory = AdapterTools.getAdapter(document, ISignatureContainerFactory.class,
					null);
			return factory == null ? null : factory.createSignatureContainer(document, containerArgs);
		}

		@Override
		public IVSDocument perform(IFunctorCall call) throws FunctorException {
			// When the call has arguments, they replace the creation args entirely instead of
			// being merged with them.
			IArgs tempArgs = call != null && call.getArgs() != null ? call.getArgs() : args;
			try {
				IDocument document = DocumentTools.getDocumentOrCurrent(tempArgs, ARG_DOCUMENT);
				if (document == null) {
					throw new FunctorExecutionException("no document to validate"); //$NON-NLS-1$
				}
				// Containers are added to the document's SignedDocument, so the loop below
				// validates whatever that object holds after these additions, in its iteration
				// order.
				ISignedDocument signedDocument = SignedDocument.getSignedDocument(document);
				signedDocument.addSignatureContainer(createContainer(document, tempArgs));
				// Only a List is used; any other value under this name is ignored.
				Object locators = tempArgs.get(ARG_SIGNATURECONTAINERS);
				if (locators instanceof List) {
					addDetachedContainers(document, signedDocument, (List<?>) locators);
				}
				// The result wraps the signed document and receives one container state per
				// iterated container, in iteration order.
				VSDocument result = new VSDocument(signedDocument);
				for (Iterator<ISignatureContainer> i = signedDocument.containerIterator(); i.hasNext();) {
					// The validated document is passed along so that a processor-based validator
					// that has no document yet gets this one before it validates.
					result.addSignatureContainerState(validate(i.next(), document));
				}
				return result;
			} catch (IOException e) {
				throw new FunctorExecutionException(e);
			}
		}

		/**
		 * The state of the container by the validator it offers; unknown if it offers none, invalid
		 * if the validation fails. A validator that processes the container of a document (such as an
		 * evidence record's) gets the validated document.
		 */
		protected IVSSignatureContainer validate(ISignatureContainer container, IDocument document) {
			// A validator that the container offers directly takes precedence over one made by its
			// validator factory.
			ISignatureContainerValidator validator = AdapterTools.getAdapter(container,
					ISignatureContainerValidator.class, null);
			ISignatureContainerValidatorFactory validatorFactory = AdapterTools.getAdapter(container,
					ISignatureContainerValidatorFactory.class, null);
			if (validator == null && validatorFactory != null) {
				validator = validatorFactory.createValidator(container);
			}
			// Only a processor whose document is still unset receives this one, so a document set
			// earlier is not overwritten.
			if (validator instanceof CommonSignatureContainerProcessor
					&& ((CommonSignatureContainerProcessor<?>) validator).getDocument() == null) {
				((CommonSignatureContainerProcessor<?>) validator).setDocument(document);
			}
			if (validator == null) {
				// Without a validator the state is unknown and carries a warning, so the container
				// still appears in the result.
				VSSignatureContainer state = new VSSignatureContainer(container, IValidationState.STATE_UNKNOWN);
				state.addMessage(ValidationMessage.createWarning("no validator for signature container " + container)); //$NON-NLS-1$
				return state;
			}
			try {
				return validator.validate(container, null);
			} catch (RuntimeException e) {
				VSSignatureContainer state = new VSSignatureContainer(container);
				state.invalidate(CommonValidationMessages.ERROR_IO(e));
				return state;
			}
		}

	}

	@Override
	public IFunctor<IVSDocument> createInstance(IArgs args) {
		// Null args become an empty set so perform can read them without a null check.
		return new DocumentValidator(args == null ? Args.create() : args);
	}

	@Override
	public Class<?> getResultType() {
		return DocumentValidator.class;
	}

}
