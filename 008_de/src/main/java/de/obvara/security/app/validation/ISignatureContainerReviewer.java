package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;

/**
 * ISignatureContainerReviewer validates a signature container.
 * <p>
 */
public interface ISignatureContainerReviewer
		extends
		IReviewer<ISignatureContainer, IVSSignatureContainer> {
}
