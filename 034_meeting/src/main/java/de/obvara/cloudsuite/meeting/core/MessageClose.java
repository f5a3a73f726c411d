package de.obvara.cloudsuite.meeting.core;

/**
 * A message that is send to indicate the channel is closed (or ready to close).
 */
public class MessageClose extends AbstractMessage {

	/**
	 * Tells the participant that no more messages will follow.
	 */
	@Override
	public String getType() {
		return "close";
	}

	@Override
	public String toString() {
		return "close";
	}

}
