package de.obvara.cloudsuite.meeting.core;

/**
 * The meeting's answer to a connect; it carries no options yet and is sent as an empty object.
 */
public class ConnectOptionsMeeting {

	public ConnectOptionsMeeting() {
	}

}
