/*
 * Lifecycle states of a meeting, from WaitConnect to Closed.
 */
package de.obvara.cloudsuite.meeting.impl;

public enum MeetingState {
	WaitConnect, Connected, Closed
}
