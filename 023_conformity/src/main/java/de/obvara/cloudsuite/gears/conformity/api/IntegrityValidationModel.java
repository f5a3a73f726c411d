/*
 * Wraps an integrity validation element. It passes its validation status to and from the common
 * detail base class and exposes the element's visual-change flag and change level.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.IntegrityValidationType;
import de.obvara.security.report.etsi.ChangeLevel;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * An integrity validation report element
 */
public class IntegrityValidationModel extends
		CommonDetailValidationModel<IntegrityValidationType> {

	/**
	 * An integrity validation report element wrapper.
	 */
	protected IntegrityValidationModel(IntegrityValidationType impl) {
		super(impl);
	}

	public boolean isContainsVisualChanges() {
		return getImpl().isContainsVisualChanges();
	}

    /**
     * Maps the change level URI to a ChangeLevel and returns null when no level matches;
     * isUnchanged then returns false, so an unknown level never counts as unchanged.
     */
    public ChangeLevel getChangeLevel() {
        return ChangeLevel.ofUri(getImpl().getChangeLevel())
                .orElse(null);
    }

	@Override
    protected ValidationStatusType getValidationStatus() {
		return getImpl().getValidationStatus();
	}

	public boolean isUnchanged() {
        return getChangeLevel() == ChangeLevel.UNCHANGED;
	}

	@Override
	protected void setValidationStatus(ValidationStatusType validationStatus) {
		getImpl().setValidationStatus(validationStatus);
	}
}
