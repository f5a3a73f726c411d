/*
 * Produces validators for signature containers. basicCreateValidator builds a
 * DefaultSignatureContainerValidator bound to this factory and attaches the document resolved from
 * the args under ARG_DOCUMENT. When run, the validator asks the container itself for an
 * ISignatureContainerValidator adapter and delegates to it. A container without such an adapter
 * gets an UNKNOWN state carrying a warning instead of an exception.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.processor.validation.CommonSignatureContainerValidator;
import de.obvara.security.processor.validation.CommonSignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates validators that validate a signature container by the
 * {@link ISignatureContainerValidator} the container offers (unknown if it offers none).
 */
public class DefaultSignatureContainerValidatorFactory extends CommonSignatureContainerValidatorFactory {

	/**
	 * Validates the container by its own validator.
	 */
	static public class DefaultSignatureContainerValidator extends CommonSignatureContainerValidator {

		public DefaultSignatureContainerValidator(IFactory factory, ISignatureContainer signatureContainer) {
			super(factory, signatureContainer);
		}

		@Override
		protected IVSSignatureContainer validate() {
			// The container is its own source of validation logic; AdapterTools returns the null
			// default when it offers none.
			ISignatureContainerValidator validator = AdapterTools.getAdapter(getSignatureContainer(),
					ISignatureContainerValidator.class, null);
			if (validator == null) {
				// A missing validator is not treated as a failure: this branch returns an UNKNOWN
				// state with a warning message rather than throwing.
				VSSignatureContainer state = new VSSignatureContainer(getSignatureContainer(),
						IValidationState.STATE_UNKNOWN);
				state.addMessage(ValidationMessage.createWarning("no validator for signature container")); //$NON-NLS-1$
				return state;
			}
			return validator.validate(getSignatureContainer(), null);
		}

	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(ISignatureContainer signatureContainer,
			IArgs args) throws ObjectCreationException {
		DefaultSignatureContainerValidator validator = new DefaultSignatureContainerValidator(this,
				signatureContainer);
		try {
			// The validator gets its document before it is handed out, so it is never returned
			// without one.
			validator.setDocument(DocumentTools.getDocumentOrCurrent(args, ARG_DOCUMENT));
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return validator;
	}

}
