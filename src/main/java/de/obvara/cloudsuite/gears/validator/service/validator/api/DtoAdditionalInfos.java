package de.obvara.cloudsuite.gears.validator.service.validator.api;

import de.obvara.tools.jaxrs.ServiceParam;

/**
 * The additional infos of a signature given with its representation: signer name, location,
 * contact info and reason.
 */
@ServiceParam
public class DtoAdditionalInfos {

	private String name;

	private String location;

	private String contactInfo;

	private String reason;

	public String getContactInfo() {
		return contactInfo;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getReason() {
		return reason;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

}
