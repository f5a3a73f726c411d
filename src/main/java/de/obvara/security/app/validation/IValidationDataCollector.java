package de.obvara.security.app.validation;

import de.obvara.security.validation.IExtendedValidationData;

import java.io.IOException;

/**
 * Collects the validation data (certificates, OCSP responses, CRLs) of a signature, e.g. to embed
 * it.
 */
public interface IValidationDataCollector {

	public IExtendedValidationData collect() throws IOException;

}
