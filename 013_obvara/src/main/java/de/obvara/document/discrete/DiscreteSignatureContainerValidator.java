/*
 * Validates every entry of a signature container with the entry validator taken from the current
 * ValidationContext, passing the same digest and parameters to each entry. Each result is added to
 * a new container state in iteration order.
 */
package de.obvara.document.discrete;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

public class DiscreteSignatureContainerValidator
        extends CommonSignatureContainerValidator {

    public IVSSignatureContainer validate(ISignatureContainer signatureContainer,
            IDigest digest, IValidationParameters parameters) {
        VSSignatureContainer containerState = new VSSignatureContainer(signatureContainer);
        ISignatureContainerEntryValidator entryValidator = ValidationContext.get()
                .getSignatureContainerEntryValidator();
        // Entries are not filtered or skipped, so the returned state holds exactly one entry state
        // per container entry; how each entry is checked is left to the context's entry validator.
        for (ISignatureContainerEntry entry : ((ISignatureContainer<?>) signatureContainer).getEntries()) {
            IVSSignatureContainerEntry entryState = entryValidator.validate(entry, digest,
                    parameters);
            containerState.addEntryState(entryState);
        }
        return containerState;
    }
}
