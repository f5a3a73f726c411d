/*
 * Timestamp validation result whose three constructors differ only in how the status is supplied;
 * all pass the same fixed validation-type URN to ValidationInfoImpl.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.StatusMain;
import de.obvara.cloudsuite.gears.report.model.api.TimestampValidationInfo;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class TimestampValidationInfoImpl extends ValidationInfoImpl implements TimestampValidationInfo {

	public TimestampValidationInfoImpl(Optional<ValidationStatusType> validationStatus) {
		// An empty Optional becomes a null ValidationStatusType, so this takes the same superclass
		// path as the last constructor.
		super("urn:obvara:validation:validation-type:TimestampValidation", validationStatus.orElse(null));
	}

	public TimestampValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:TimestampValidation", statusMain);
	}

	public TimestampValidationInfoImpl(ValidationStatusType validationStatus) {
		super("urn:obvara:validation:validation-type:TimestampValidation", validationStatus);
	}
}
