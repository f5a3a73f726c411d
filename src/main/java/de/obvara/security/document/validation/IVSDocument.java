package de.obvara.security.document.validation;

import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;

import java.util.List;

/**
 * Validation state of a signed document: the states of all its signature containers.
 */
public interface IVSDocument extends IValidationState {

	public List<IVSSignatureContainer> getSignatureContainerStates();

	/**
	 * The validated document, may be null.
	 */
	public ISignedDocument getSignedDocument();

}
