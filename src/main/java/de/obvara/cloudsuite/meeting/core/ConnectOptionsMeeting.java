package de.obvara.cloudsuite.meeting.core;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * The meeting's answer to a connect; it carries no options yet and is sent as an empty object
 * (the annotation lets Jackson write a bean without properties).
 */
@JsonSerialize
public class ConnectOptionsMeeting {

	public ConnectOptionsMeeting() {
	}

}
