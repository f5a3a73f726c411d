/*
 * Holds the qualification part of a validation result: an optional validity policy ID, which is
 * turned into a display label through the package message bundle, and two flags for whether the
 * digest and signature algorithms are still current. Both flags start true and change only through
 * their setters.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IValidationTarget;
import de.obvara.tools.message.MessageBundle;

public abstract class VSQualification extends ValidationState implements
		IVSQualification {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private String validityPolicyID;

	private boolean digestAlgorithmUpToDate = true;

	private boolean signatureAlgorithmUpToDate = true;

	protected VSQualification(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	protected VSQualification(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	@Override
	public String getValidityPolicy() {
		// With no policy ID set, the label is null rather than a lookup of a key that ends in
		// "null".
		if (getValidityPolicyID() == null) {
			return null;
		}
		return Msg.getString("QualificationState.LabelPolicy_"
				+ getValidityPolicyID());
	}

	@Override
	public String getValidityPolicyID() {
		return validityPolicyID;
	}

	@Override
	public boolean isDigestAlgorithmUpToDate() {
		return digestAlgorithmUpToDate;
	}

	@Override
	public boolean isSignatureAlgorithmUpToDate() {
		return signatureAlgorithmUpToDate;
	}

	public void setDigestAlgorithmUpToDate(boolean digestAlgorithmUpToDate) {
		this.digestAlgorithmUpToDate = digestAlgorithmUpToDate;
	}

	public void setSignatureAlgorithmUpToDate(
			boolean signatureAlgorithmUpToDate) {
		this.signatureAlgorithmUpToDate = signatureAlgorithmUpToDate;
	}

	public void setValidityPolicyID(String validityPolicyID) {
		this.validityPolicyID = validityPolicyID;
	}

}
