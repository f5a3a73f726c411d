/*
 * Asks AdapterTools for an ISignatureContainerValidator adapter of the container and falls back to
 * a new UnknownSignatureContainerValidator when none is found, so createValidator never returns
 * null.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.adapter.AdapterTools;

public class StandardSignatureContainerValidatorFactory implements
		ISignatureContainerValidatorFactory {

	public ISignatureContainerValidator createValidator(
			ISignatureContainer container) {
		ISignatureContainerValidator result = (ISignatureContainerValidator) AdapterTools
				.getAdapter(container, ISignatureContainerValidator.class, null);
		if (result == null)
			result = new UnknownSignatureContainerValidator();
		return result;

	}

}
