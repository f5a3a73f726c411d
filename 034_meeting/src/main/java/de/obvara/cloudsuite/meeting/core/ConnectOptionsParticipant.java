/*
 * Options a participant sends when connecting. Jackson leaves version and message channel out of
 * the JSON when they are null. CtrlMeeting.connect fills in a message channel when none is set.
 */
package de.obvara.cloudsuite.meeting.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

@JsonInclude(value = Include.ALWAYS)
public class ConnectOptionsParticipant {

	@JsonInclude(value = Include.NON_NULL)
	private String version;

	@JsonInclude(value = Include.NON_NULL)
	private Object messageChannel;

	public Object getMessageChannel() {
		return messageChannel;
	}

	public String getVersion() {
		return version;
	}

	public void setMessageChannel(Object messageChannel) {
		this.messageChannel = messageChannel;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
