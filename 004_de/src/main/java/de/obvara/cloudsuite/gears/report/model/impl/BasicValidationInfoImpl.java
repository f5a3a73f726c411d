/*
 * Validation info fixed to the basic-validation type URN. Its three constructors differ only in
 * how the initial status reaches ValidationInfoImpl.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.BasicValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class BasicValidationInfoImpl extends ValidationInfoImpl implements BasicValidationInfo {

	public BasicValidationInfoImpl() {
		// A bare null could match both the StatusMain and the ValidationStatusType super
		// constructors. The cast picks the ValidationStatusType one, so the status starts as null.
		super("urn:obvara:validation:validation-type:BasicValidation", (ValidationStatusType) null);
	}

	public BasicValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:BasicValidation", statusMain);
	}

	public BasicValidationInfoImpl(ValidationStatusType validationStatus) {
		super("urn:obvara:validation:validation-type:BasicValidation", validationStatus);
	}
}
