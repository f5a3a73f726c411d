package de.obvara.security.processor.validation;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorException;

import java.util.Date;

/**
 * The base of processors validating a signature container; the result is the container's state.
 */
public abstract class CommonSignatureContainerValidator extends CommonSignatureContainerProcessor<IVSSignatureContainer>
		implements ISignatureContainerValidator {

	public static final String ARG_REFERENCEDATE = "referenceDate"; //$NON-NLS-1$

	protected CommonSignatureContainerValidator(IFactory factory, ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	/**
	 * The point in time to validate for (argument "referenceDate"); null for now.
	 */
	public Date getReferenceDate() {
		Object value = getArgs().get(ARG_REFERENCEDATE);
		return value instanceof Date ? (Date) value : null;
	}

	@Override
	protected void process() throws Exception {
		setResult(validate());
	}

	protected abstract IVSSignatureContainer validate() throws Exception;

	/**
	 * Validates this processor's container (as the validator its factory created for it).
	 */
	@Override
	public IVSSignatureContainer validate(ISignatureContainer container, IDigest documentDigest,
			IValidationParameters parameters) {
		try {
			return perform(null);
		} catch (FunctorException e) {
			throw new IllegalStateException(e);
		}
	}

}
