/*
 * Validates a signature container by walking its entries in order and collecting one state per
 * handled entry into a VSSignatureContainer. Signature entries go to the signature entry validator
 * of the current ValidationContext. Timestamp entries go to a validator from
 * BasicTimestampEntryValidatorFactory. Entries of any other kind are skipped and add no state.
 * Each entry receives the same digest and parameters.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.tools.digest.IDigest;

public class BasicSignatureContainerValidator extends CommonSignatureContainerValidator {

	/**
	 * Ignores entry and parameters. Each call returns whatever validator the ValidationContext
	 * currently provides.
	 */
	protected ISignatureEntryValidator createSignatureEntryValidator(
			ISignatureEntry entry, IValidationParameters parameters) {
		return ValidationContext.get().getSignatureEntryValidator();
	}

	/**
	 * parameters is unused. The validator is built from getArgs for no particular entry, so a new
	 * BasicTimestampEntryValidator is returned on every call.
	 */
	protected ITimestampEntryValidator createTimestampEntryValidator(
			IValidationParameters parameters) {
		return BasicTimestampEntryValidatorFactory.get().createValidator(getArgs());
	}

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container,
			IDigest digest, IValidationParameters parameters) {
		VSSignatureContainer vsContainer = new VSSignatureContainer(container);
		// Casting to the wildcard type lets the loop read the entries as ISignatureContainerEntry
		// from the raw parameter.
		for (ISignatureContainerEntry entry : ((ISignatureContainer<?>) container).getEntries()) {
			if (entry instanceof ISignatureEntry) {
				ISignatureEntry signatureEntry = (ISignatureEntry) entry;
				IVSSignatureEntry vsEntry = createSignatureEntryValidator(
						signatureEntry, parameters).validate(
						signatureEntry, digest, parameters);
				vsContainer.addEntryState(vsEntry);
			} else if (entry instanceof ITimestampEntry) {
				ITimestampEntry timestampEntry = (ITimestampEntry) entry;
				IVSTimestampEntry vsEntry = createTimestampEntryValidator(
						parameters).validate(timestampEntry, digest,
						parameters);
				vsContainer.addEntryState(vsEntry);
			}
		}
		return vsContainer;
	}

}
