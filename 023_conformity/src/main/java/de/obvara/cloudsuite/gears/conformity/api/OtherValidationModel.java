/*
 * Connects an other-validation element to the shared detail-validation base. Status reads and
 * writes go straight to the wrapped element.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.OtherValidationType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class OtherValidationModel
		extends CommonDetailValidationModel<OtherValidationType> {
	protected OtherValidationModel(OtherValidationType impl) {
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
