/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * What stands between a user and signing.
 */
public class SignerStatus {

	private boolean signerExisting;

	private boolean signerEmailAddressNeedsConfirmation;

	private boolean signerPasswordNeedsChangeOfInitPassword;

	private boolean signerNeedsToAgreeToTermsAndConditions;

	private boolean signerPasswordNeedsReset;

	private boolean signerNeedsIdentificationAndTokenCreation;

	private boolean coinBalanceSufficient;

	private boolean signingPossible;

	private String activeIdentityVerficationProcessId;

	private String activeIdentityVerficationProcessURL;

	public boolean isSignerExisting() {
		return signerExisting;
	}

	public void setSignerExisting(boolean signerExisting) {
		this.signerExisting = signerExisting;
	}

	public boolean isSignerEmailAddressNeedsConfirmation() {
		return signerEmailAddressNeedsConfirmation;
	}

	public void setSignerEmailAddressNeedsConfirmation(boolean signerEmailAddressNeedsConfirmation) {
		this.signerEmailAddressNeedsConfirmation = signerEmailAddressNeedsConfirmation;
	}

	public boolean isSignerPasswordNeedsChangeOfInitPassword() {
		return signerPasswordNeedsChangeOfInitPassword;
	}

	public void setSignerPasswordNeedsChangeOfInitPassword(boolean signerPasswordNeedsChangeOfInitPassword) {
		this.signerPasswordNeedsChangeOfInitPassword = signerPasswordNeedsChangeOfInitPassword;
	}

	public boolean isSignerNeedsToAgreeToTermsAndConditions() {
		return signerNeedsToAgreeToTermsAndConditions;
	}

	public void setSignerNeedsToAgreeToTermsAndConditions(boolean signerNeedsToAgreeToTermsAndConditions) {
		this.signerNeedsToAgreeToTermsAndConditions = signerNeedsToAgreeToTermsAndConditions;
	}

	public boolean isSignerPasswordNeedsReset() {
		return signerPasswordNeedsReset;
	}

	public void setSignerPasswordNeedsReset(boolean signerPasswordNeedsReset) {
		this.signerPasswordNeedsReset = signerPasswordNeedsReset;
	}

	public boolean isSignerNeedsIdentificationAndTokenCreation() {
		return signerNeedsIdentificationAndTokenCreation;
	}

	public void setSignerNeedsIdentificationAndTokenCreation(boolean signerNeedsIdentificationAndTokenCreation) {
		this.signerNeedsIdentificationAndTokenCreation = signerNeedsIdentificationAndTokenCreation;
	}

	public boolean isCoinBalanceSufficient() {
		return coinBalanceSufficient;
	}

	public void setCoinBalanceSufficient(boolean coinBalanceSufficient) {
		this.coinBalanceSufficient = coinBalanceSufficient;
	}

	public boolean isSigningPossible() {
		return signingPossible;
	}

	public void setSigningPossible(boolean signingPossible) {
		this.signingPossible = signingPossible;
	}

	public String getActiveIdentityVerficationProcessId() {
		return activeIdentityVerficationProcessId;
	}

	public void setActiveIdentityVerficationProcessId(String activeIdentityVerficationProcessId) {
		this.activeIdentityVerficationProcessId = activeIdentityVerficationProcessId;
	}

	public String getActiveIdentityVerficationProcessURL() {
		return activeIdentityVerficationProcessURL;
	}

	public void setActiveIdentityVerficationProcessURL(String activeIdentityVerficationProcessURL) {
		this.activeIdentityVerficationProcessURL = activeIdentityVerficationProcessURL;
	}
}
