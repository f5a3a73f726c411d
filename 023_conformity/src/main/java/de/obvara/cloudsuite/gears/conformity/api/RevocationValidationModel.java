/*
 * Adapts a revocation validation element to the shared detail-validation base. Status reads and
 * writes go straight to the wrapped element, so this model keeps no status of its own.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.evr.v1_2.RevocationValidationType;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * A domain model for a single revocation validation
 * 
 */
public class RevocationValidationModel
		extends CommonDetailValidationModel<RevocationValidationType> {

	protected RevocationValidationModel(RevocationValidationType impl) {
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
