package de.obvara.security.method.ers.validation;

import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.method.ers.IEvidenceRecord;

import java.util.List;

/**
 * Validates an evidence record against the digests of the archived data.
 */
public interface IEvidenceRecordValidator {

	public IVSEvidenceRecord validate(IEvidenceRecord evidenceRecord,
			List<? extends IDigestProvider> dataDigestProviders, IValidationParameters parameters);

}
