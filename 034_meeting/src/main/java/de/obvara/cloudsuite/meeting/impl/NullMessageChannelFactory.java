/*
 * Factory that hands each participant a new channel that carries nothing.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IMessageChannelFactory;

public class NullMessageChannelFactory implements IMessageChannelFactory {

	public NullMessageChannelFactory() {
		super();
	}

	@Override
	public IMessageChannel createMessageChannel() {
		return new NullMessageChannel();
	}

}
