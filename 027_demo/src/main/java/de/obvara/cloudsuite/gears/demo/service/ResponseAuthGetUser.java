/*
 * Response wrapper holding one user object, set and read through its bean accessors.
 */
package de.obvara.cloudsuite.gears.demo.service;

public class ResponseAuthGetUser {

	private DtoUser user;

	public DtoUser getUser() {
		return user;
	}

	public void setUser(DtoUser user) {
		this.user = user;
	}

}
