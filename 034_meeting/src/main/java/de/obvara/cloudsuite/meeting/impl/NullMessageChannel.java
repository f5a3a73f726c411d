/*
 * Message channel that carries nothing: it reports itself as drained, returns the close message at
 * once, and drops posted events.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.MessageEvent;
import de.obvara.tools.functor.IArgs;

public class NullMessageChannel implements IMessageChannel {

	@Override
	public void close() {
		// do nothing
	}

	@Override
	public boolean isDrained() {
		return true;
	}

	@Override
	public AbstractMessage poll() {
		return IMessageChannel.MSG_CLOSE;
	}

	@Override
	public MessageEvent post(String name, IArgs args) {
		// Returns null instead of the posted event.
		return null;
	}

}
