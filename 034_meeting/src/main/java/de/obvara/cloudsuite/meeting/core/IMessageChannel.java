package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * A {@code IMessageChannel} transports messages and event notifications to a
 * meeting participant.
 */
public interface IMessageChannel {

	/**
	 * A message indicating that the channel is closed.
	 */
	public static MessageClose MSG_CLOSE = new MessageClose();

	/**
	 * Shared single instances; these messages carry no per-channel state.
	 */
	public static MessageProceed MSG_PROCEED = new MessageProceed();

	/**
	 * Close the message channel.
	 */
	public void close();

	/**
	 * Return {@code true} if the channel has no more messages to deliver.
	 */
	public boolean isDrained();

	/**
	 * Fetch the next message from the channel.
	 */
	public AbstractMessage poll();

	public MessageEvent post(String event, IArgs args);

}
