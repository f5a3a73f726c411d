/*
 * Carries the fields of a RAS evidence verification request as a Jackson bean. The getters give
 * the JSON names used when writing it, and toString prints every field on its own line through
 * RasUtils.toIndentedString.
 */
package de.obvara.ras;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The body of a RAS evidence verification: who signs (claimed identity "customer:keyEntity", the
 * distinguished name and MSISDN of the signer) and the assurance level and jurisdiction the evidence
 * must meet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EvidenceValidationPost {

	/**
	 * A primitive, so NON_NULL never drops it: the body always contains assuranceLevel, which
	 * stays 4 unless setAssuranceLevel is called.
	 */
	private int assuranceLevel = 4;
	/**
	 * Null string fields are left out of the JSON entirely because of NON_NULL on the class.
	 */
	private String jurisdiction;
	private String claimedIdentity;
	private String distinguishedName;
	private String msisdn;

	/**
	 * The explicit names on the getters fix the JSON keys, so renaming a getter leaves the key
	 * unchanged.
	 */
	@JsonProperty("assuranceLevel")
	public int getAssuranceLevel() {
		return assuranceLevel;
	}

	@JsonProperty("claimedIdentity")
	public String getClaimedIdentity() {
		return claimedIdentity;
	}

	@JsonProperty("distinguishedName")
	public String getDistinguishedName() {
		return distinguishedName;
	}

	@JsonProperty("jurisdiction")
	public String getJurisdiction() {
		return jurisdiction;
	}

	@JsonProperty("msisdn")
	public String getMsisdn() {
		return msisdn;
	}

	public void setAssuranceLevel(int assuranceLevel) {
		this.assuranceLevel = assuranceLevel;
	}

	public void setClaimedIdentity(String claimedIdentity) {
		this.claimedIdentity = claimedIdentity;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public void setJurisdiction(String jurisdiction) {
		this.jurisdiction = jurisdiction;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class EvidenceValidationPost {\n");
		// A null field prints as "null", and a multi-line value gets four spaces after each line
		// break.
		sb.append("    assuranceLevel: ").append(RasUtils.toIndentedString(assuranceLevel)).append("\n");
		sb.append("    jurisdiction: ").append(RasUtils.toIndentedString(jurisdiction)).append("\n");
		sb.append("    claimedIdentity: ").append(RasUtils.toIndentedString(claimedIdentity)).append("\n");
		sb.append("    distinguishedName: ").append(RasUtils.toIndentedString(distinguishedName)).append("\n");
		sb.append("    msisdn: ").append(RasUtils.toIndentedString(msisdn)).append("\n");
		sb.append("}");
		return sb.toString();
	}
}
