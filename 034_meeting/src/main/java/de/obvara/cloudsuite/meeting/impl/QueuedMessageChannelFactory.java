/*
 * Creates queued message channels and copies its poll wait, in seconds, into each new channel. A
 * later setKeepAlive affects only channels created after the change.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IMessageChannelFactory;

public class QueuedMessageChannelFactory implements IMessageChannelFactory {

	private int keepAlive;

	public QueuedMessageChannelFactory() {
		super();
		this.keepAlive = QueuedMessageChannel.DEFAULT_KEEPALIVE;
	}

	@Override
	public IMessageChannel createMessageChannel() {
		QueuedMessageChannel result = new QueuedMessageChannel();
		result.setKeepAlive(getKeepAlive());
		return result;
	}

	public int getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(int messageTimeout) {
		this.keepAlive = messageTimeout;
	}

}
