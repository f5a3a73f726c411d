package de.obvara.security.processor.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;

import java.util.Date;

/**
 * The base of processors validating a signature container; the result is the container's state.
 */
public abstract class CommonSignatureContainerValidator extends CommonSignatureContainerProcessor<IVSSignatureContainer> {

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

}
