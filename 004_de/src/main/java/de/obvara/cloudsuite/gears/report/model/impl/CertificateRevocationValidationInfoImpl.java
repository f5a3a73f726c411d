/*
 * Validation info fixed to the certificate-revocation type URN. It can be built from a raw
 * ValidationStatusType, an Optional of one, or a StatusMain.
 */
package de.obvara.cloudsuite.gears.report.model.impl;

import de.obvara.cloudsuite.gears.report.model.api.CertificateRevocationValidationInfo;
import de.obvara.cloudsuite.gears.report.model.api.StatusMain;

import java.util.Optional;

import org.etsi.uri._019102.v1_2.ValidationStatusType;

public class CertificateRevocationValidationInfoImpl extends ValidationInfoImpl
		implements
			CertificateRevocationValidationInfo {

	public CertificateRevocationValidationInfoImpl(Optional<ValidationStatusType> validationStatus) {
		// An empty Optional becomes a null status, the same as passing null to the
		// ValidationStatusType constructor. The Optional itself must not be null, because orElse
		// is called on it.
		super("urn:obvara:validation:validation-type:CertificateRevocationValidation", validationStatus.orElse(null));
	}

	public CertificateRevocationValidationInfoImpl(StatusMain statusMain) {
		super("urn:obvara:validation:validation-type:CertificateRevocationValidation", statusMain);
	}

	public CertificateRevocationValidationInfoImpl(ValidationStatusType validationStatus) {
		super("urn:obvara:validation:validation-type:CertificateRevocationValidation", validationStatus);
	}

}
