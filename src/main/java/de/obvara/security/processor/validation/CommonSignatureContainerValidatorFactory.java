/*
 * Narrows the processor factory to validators and also serves as the validator factory a container
 * offers. createValidator puts the container into a fresh argument set under "signatureContainer"
 * and goes through createInstance, so a container given this way is used directly.
 * basicCreateProcessor only forwards to basicCreateValidator, which is the hook subclasses
 * implement.
 */
package de.obvara.security.processor.validation;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The base of the factories of {@link CommonSignatureContainerValidator}s; as the
 * {@link ISignatureContainerValidatorFactory} a container offers, it creates the validator of that
 * container.
 */
public abstract class CommonSignatureContainerValidatorFactory extends
		CommonSignatureContainerProcessorFactory<CommonSignatureContainerValidator>
		implements ISignatureContainerValidatorFactory {

	@Override
	protected CommonSignatureContainerValidator basicCreateProcessor(ISignatureContainer signatureContainer,
			IArgs args) throws ObjectCreationException {
		return basicCreateValidator(signatureContainer, args);
	}

	protected abstract CommonSignatureContainerValidator basicCreateValidator(ISignatureContainer signatureContainer,
			IArgs args) throws ObjectCreationException;

	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer container) {
		IArgs args = Args.create();
		args.put(ARG_SIGNATURECONTAINER, container);
		try {
			return createInstance(args);
		} catch (ObjectCreationException e) {
			// The checked creation error becomes an IllegalStateException because createValidator
			// declares no checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Class<?> getResultType() {
		return CommonSignatureContainerValidator.class;
	}

}
