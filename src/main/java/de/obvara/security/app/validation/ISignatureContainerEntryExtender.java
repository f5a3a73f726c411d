package de.obvara.security.app.validation;

import de.obvara.security.validation.IVSSignatureContainerEntry;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Extends a signature container entry with the validation data (certificates, OCSP responses,
 * CRLs) of its validation state; entries offer it as an adapter.
 */
public interface ISignatureContainerEntryExtender {

	public void extend(IVSSignatureContainerEntry entryState) throws GeneralSecurityException, IOException;

}
