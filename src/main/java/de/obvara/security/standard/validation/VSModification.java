package de.obvara.security.standard.validation;

import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IValidationTarget;

/**
 * State of the changes made to a document after it was signed. The change level only rises: -1
 * undefined, 0 unchanged, 1..5 permitted changes (1 ignorable, 2 allowed, 3 signature field or
 * added signature/timestamp widget, 4 other form field, 5 annotation), 99 not permitted change.
 * The attributes hold details of the check (e.g. the permissions applied).
 */
public class VSModification extends CommonValidationState {

	public static final int CHANGELEVEL_UNDEFINED = -1;

	private int changeLevel = CHANGELEVEL_UNDEFINED;

	private IChangeProvider changeProvider;

	private boolean containsCrucialChanges;

	private boolean containsVisualChanges;

	public VSModification(int state) {
		super((IValidationTarget) null, state);
	}

	public int getChangeLevel() {
		return changeLevel;
	}

	/**
	 * True if the changes touch crucial content of the document.
	 */
	public boolean containsCrucialChanges() {
		return containsCrucialChanges;
	}

	/**
	 * True if the changes alter the visual appearance of the document.
	 */
	public boolean containsVisualChanges() {
		return containsVisualChanges;
	}

	public IChangeProvider getChangeProvider() {
		return changeProvider;
	}

	/**
	 * Raises the change level to level if that is higher.
	 */
	public void increaseChangeLevel(int level) {
		if (level > changeLevel) {
			changeLevel = level;
		}
	}

	public void setContainsCrucialChanges(boolean containsCrucialChanges) {
		this.containsCrucialChanges = containsCrucialChanges;
	}

	public void setContainsVisualChanges(boolean containsVisualChanges) {
		this.containsVisualChanges = containsVisualChanges;
	}

	public void setChangeProvider(IChangeProvider changeProvider) {
		this.changeProvider = changeProvider;
	}

}
