package de.obvara.security.app.validation;

/**
 * A super class for Signature validator implementations.
 * 
 */
abstract public class CommonSignatureContainerValidator implements
		ISignatureContainerValidator {

	/**
	 * Returns null here; subclasses that validate entries override it.
	 */
	protected ISignatureEntryValidator createSignatureEntryValidator() {
		return null;
	}

}
