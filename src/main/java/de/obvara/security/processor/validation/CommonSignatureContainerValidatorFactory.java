package de.obvara.security.processor.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The base of the factories of {@link CommonSignatureContainerValidator}s.
 */
public abstract class CommonSignatureContainerValidatorFactory extends
		CommonSignatureContainerProcessorFactory<CommonSignatureContainerValidator> {

	@Override
	protected CommonSignatureContainerValidator basicCreateProcessor(ISignatureContainer signatureContainer,
			IArgs args) throws ObjectCreationException {
		return basicCreateValidator(signatureContainer, args);
	}

	protected abstract CommonSignatureContainerValidator basicCreateValidator(ISignatureContainer signatureContainer,
			IArgs args) throws ObjectCreationException;

	@Override
	public Class<?> getResultType() {
		return CommonSignatureContainerValidator.class;
	}

}
