/*
 * Message of type "proceed"; IMessageChannel holds a shared MSG_PROCEED instance.
 */
package de.obvara.cloudsuite.meeting.core;

public class MessageProceed extends AbstractMessage {

	@Override
	public String getType() {
		return "proceed";
	}

	@Override
	public String toString() {
		return "proceed";
	}

}
