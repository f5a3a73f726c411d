/*
 * Supplies a channel to each participant that connects without one.
 */
package de.obvara.cloudsuite.meeting.core;

public interface IMessageChannelFactory {

	public IMessageChannel createMessageChannel();

}
