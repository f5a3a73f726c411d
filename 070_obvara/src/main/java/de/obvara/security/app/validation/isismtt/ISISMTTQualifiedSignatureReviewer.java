/*
 * Binds the parent reviewer's qualified signature checks to the policy ID "ISISMTT", passing any
 * severity straight through.
 */
package de.obvara.security.app.validation.isismtt;

public class ISISMTTQualifiedSignatureReviewer extends
		QualifiedSignatureReviewer {
	public ISISMTTQualifiedSignatureReviewer() {
		super();
	}

	/**
	 * @param severity
	 * 
	 */
	public ISISMTTQualifiedSignatureReviewer(int severity) {
		super(severity);
	}

	@Override
	protected String getValidityPolicy() {
		return "ISISMTT";
	}

}
