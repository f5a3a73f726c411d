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

	public VSModification(int state) {
		super((IValidationTarget) null, state);
	}

	public int getChangeLevel() {
		return changeLevel;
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

	public void setChangeProvider(IChangeProvider changeProvider) {
		this.changeProvider = changeProvider;
	}

}
