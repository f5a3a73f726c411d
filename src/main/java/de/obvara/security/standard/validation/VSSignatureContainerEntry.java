package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

/**
 * Base of the states of signature container entries; the target wraps the entry.
 */
public abstract class VSSignatureContainerEntry extends ValidationState implements
		IVSSignatureContainerEntry {

	private IValidationState modificationState;

	protected VSSignatureContainerEntry(IValidationTarget target) {
		super(target);
	}

	protected VSSignatureContainerEntry(IValidationTarget target, int state) {
		super(target, state);
	}

	protected VSSignatureContainerEntry(IVSSignatureContainerEntry state) {
		super(state);
	}

	@Override
	protected void copy(IValidationState toCopy) {
		super.copy(toCopy);
		if (toCopy instanceof IVSSignatureContainerEntry) {
			modificationState = ((IVSSignatureContainerEntry) toCopy).getModificationState();
		}
	}

	/**
	 * The creation date the entry claims, null without an entry.
	 */
	public Date getCreationDate() {
		ISignatureContainerEntry entry = getEntry();
		return entry == null ? null : entry.getCreationDate();
	}

	@Override
	public ISignatureContainerEntry getEntry() {
		IValidationTarget target = getValidationTarget();
		return target == null ? null : (ISignatureContainerEntry) target.getImpl();
	}

	@Override
	public IValidationState getModificationState() {
		return modificationState;
	}

	/**
	 * Sets the state of the changes after this entry and merges it into this state.
	 */
	public void setModificationState(IValidationState modificationState) {
		this.modificationState = modificationState;
		increaseState(modificationState);
	}

}
