/*
 * Stand-in for the sign-me API v2 client library (de.bdr.signme.api.v2, outside, not available):
 * only the members the sign-me device and activities call, backed by an in-process fake
 * sign-me service (see de.bdr.signme.api.v2.SignMeApiV2Ext).
 */
package de.bdr.signme.api.v2.gen;

/**
 * The identity found: a person or an organization (both null if none).
 */
public class GetIdentityResponse {

	private Person person;

	private Object organization;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Object getOrganization() {
		return organization;
	}

	public void setOrganization(Object organization) {
		this.organization = organization;
	}
}
