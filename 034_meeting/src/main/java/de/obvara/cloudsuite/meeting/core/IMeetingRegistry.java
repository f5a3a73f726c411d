/*
 * Finds a meeting by id; CtrlMeeting treats a null result as not found.
 */
package de.obvara.cloudsuite.meeting.core;

public interface IMeetingRegistry {

	public IMeeting lookupMeeting(String id);

}
