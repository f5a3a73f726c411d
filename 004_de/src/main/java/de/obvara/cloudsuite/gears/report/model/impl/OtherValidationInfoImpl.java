/*
 * Validation info whose type string comes from the caller. SignatureInfoImpl stores results of
 * such types in its map under that string.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.OtherValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

/**
 * Other ValidationInfo types, identified by the given type string
 */
public class OtherValidationInfoImpl extends ValidationInfoImpl implements OtherValidationInfo {

	public OtherValidationInfoImpl(String type, Optional<ValidationStatusType> validationStatus) {
		// An empty Optional gives a null status. The type string is passed to ValidationInfoImpl
		// unchanged.
		super(type, validationStatus.orElse(null));
	}

	public OtherValidationInfoImpl(String type, StatusMain statusMain) {
		super(type, statusMain);
	}

	public OtherValidationInfoImpl(String type, ValidationStatusType validationStatus) {
		super(type, validationStatus);
	}
}
