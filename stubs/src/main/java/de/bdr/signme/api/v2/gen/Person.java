/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * A natural person registered at sign-me.
 */
public class Person {

	private String username;

	private String familyNames;

	private String givenNames;

	private String emailAddress;

	private String mobilePhoneNumber;

	private String passwd;

	private String preferredLanguage;

	private boolean indoctrination;

	private IdentityVerificationState identityVerificationState;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFamilyNames() {
		return familyNames;
	}

	public void setFamilyNames(String familyNames) {
		this.familyNames = familyNames;
	}

	public String getGivenNames() {
		return givenNames;
	}

	public void setGivenNames(String givenNames) {
		this.givenNames = givenNames;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public boolean isIndoctrination() {
		return indoctrination;
	}

	public void setIndoctrination(boolean indoctrination) {
		this.indoctrination = indoctrination;
	}

	public IdentityVerificationState getIdentityVerificationState() {
		return identityVerificationState;
	}

	public void setIdentityVerificationState(IdentityVerificationState identityVerificationState) {
		this.identityVerificationState = identityVerificationState;
	}
}
