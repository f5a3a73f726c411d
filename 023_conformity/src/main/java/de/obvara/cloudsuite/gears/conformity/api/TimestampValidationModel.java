/*
 * Adapts a timestamp validation element to the shared detail-validation base. Status is read from
 * and written to the element returned by the base class's getImpl.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.TimestampValidationType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class TimestampValidationModel
		extends CommonDetailValidationModel<TimestampValidationType> {

	private TimestampValidationType impl;

	protected TimestampValidationModel(TimestampValidationType impl) {
		super(impl);
	}

	@Override
	protected void setValidationStatus(ValidationStatusType validationStatus) {
		getImpl().setValidationStatus(validationStatus);
	}

	@Override
	protected ValidationStatusType getValidationStatus() {
		return getImpl().getValidationStatus();
	}

}
