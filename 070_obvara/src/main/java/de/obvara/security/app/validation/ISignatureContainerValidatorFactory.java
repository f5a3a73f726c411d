package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;

/**
 * Factories create signature validators for specific types of signature
 * containers.
 * 
 */
public interface ISignatureContainerValidatorFactory {

	/**
	 * The standard factory never returns null; it falls back to
	 * UnknownSignatureContainerValidator.
	 */
	public ISignatureContainerValidator createValidator(
			ISignatureContainer container);

}
