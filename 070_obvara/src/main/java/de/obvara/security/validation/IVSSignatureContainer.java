package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;

import java.util.List;

/**
 * A container accessible by signatures.
 * 
 */
public interface IVSSignatureContainer extends IValidationState {

    /**
     * State of a signature container and of each entry in it. getSignatureEntryState() looks an
     * entry up by its ISignatureEntry.
     */
    /**
     * The states of all entries of the container (signatures, timestamps, evidence records), in
     * the order they were added.
     */
    public List<IVSSignatureContainerEntry> getEntryStates();

    public ISignatureContainer getSignatureContainer();

    public IVSSignatureEntry getSignatureEntryState(ISignatureEntry signatureEntry);

    public List<IVSSignatureEntry> getSignatureEntryStates();

    public void updateSignatureEntryState(IVSSignatureEntry vsEntry);

}
