/*
 * Extends the signDoc response with a validationInfo property, which the signer decodes into
 * certificates, CRLs and OCSP responses.
 */
package de.obvara.security.device.ais.etsi.app.signature;

import de.obvara.etsi.rdsc.api.signatures.SignDocResponse;

public class AisSignDocResponse extends SignDocResponse {
	private ValidationInfo validationInfo;

	public ValidationInfo getValidationInfo() {
		return validationInfo;
	}

	public void setValidationInfo(ValidationInfo validationInfo) {
		this.validationInfo = validationInfo;
	}

}
