/*
 * Integrity-validation info fixed to its type URN. The constructors differ only in how the initial
 * status is handed to ValidationInfoImpl.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.IntegrityValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class IntegrityValidationInfoImpl extends ValidationInfoImpl implements IntegrityValidationInfo {
	public IntegrityValidationInfoImpl(Optional<ValidationStatusType> validationStatus) {
		// An empty Optional yields a null status. A null Optional throws from orElse.
		super("urn:obvara:validation:validation-type:IntegrityValidation", validationStatus.orElse(null));
	}

	public IntegrityValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:IntegrityValidation", statusMain);
	}

	public IntegrityValidationInfoImpl(ValidationStatusType validationStatus) {
		super("urn:obvara:validation:validation-type:IntegrityValidation", validationStatus);
	}
}
