package de.obvara.security.app.validation.common;

import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;

/**
 * Collects the validation data of the validation state of a signature container entry.
 */
public class EntryStateValidationDataCollector extends CommonValidationDataCollector {

	private final IVSSignatureContainerEntry entryState;

	public EntryStateValidationDataCollector(IVSSignatureContainerEntry entryState) {
		this.entryState = entryState;
	}

	@Override
	protected IValidationState getState() {
		return entryState;
	}

}
