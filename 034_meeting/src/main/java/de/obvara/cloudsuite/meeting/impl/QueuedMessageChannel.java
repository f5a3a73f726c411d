/*
 * Bounded in-memory queue channel: the meeting posts events into it and the participant fetch
 * takes them out with a timed poll. A poll that waits keepAlive seconds with no message returns
 * the proceed message, so fetches return at least that often. Receiving the close message marks
 * the channel drained. When the queue is full, the oldest messages are discarded to make room.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.MessageEvent;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueuedMessageChannel implements IMessageChannel {

	private static final int MAX_MESSAGES = 1000;

	public static final String ARG_MESSAGETIMEOUT = "messageTimeout";

	public static final int DEFAULT_KEEPALIVE = 50;

	private static final Logger Log = LoggerFactory
			.getLogger(QueuedMessageChannel.class);

	private String logLabel;

	private int maxQueueSize;

	/**
	 * Poll wait in seconds; the default of 50 lies below the 60000 ms participant alive timeout.
	 */
	private int keepAlive;

	public QueuedMessageChannel() {
		// Not overridden here, so the label is the default Object text until setLogLabel replaces
		// it.
		this.logLabel = toString();
		// High-water mark used only for the debug log; it starts at 1, so the first log line
		// appears at size 2.
		this.maxQueueSize = 1;
		this.keepAlive = DEFAULT_KEEPALIVE;
	}

	private final BlockingQueue<AbstractMessage> queue = new LinkedBlockingQueue<AbstractMessage>(
			MAX_MESSAGES);

	private volatile boolean drained = false;

	@Override
	public void close() {
		// Goes through the same discard loop, so the close message is queued even when the queue
		// is full.
		queueOffer(MSG_CLOSE);
	}

	public int getKeepAlive() {
		return keepAlive;
	}

	public String getLogLabel() {
		return logLabel;
	}

	@Override
	public boolean isDrained() {
		return drained;
	}

	@Override
	public AbstractMessage poll() {
		AbstractMessage msg;
		try {
			msg = queue.poll(getKeepAlive(), TimeUnit.SECONDS);
			if (msg == null) {
				msg = MSG_PROCEED;
			}
		} catch (InterruptedException ex) {
			Log.info("{} message queue interrupted", getLogLabel());
			// Restores the interrupt flag and ends the stream with the close message.
			Thread.currentThread().interrupt();
			msg = IMessageChannel.MSG_CLOSE;
		}
		// Any other message resets drained to false, so only the latest poll decides.
		drained = msg == MSG_CLOSE;
		return msg;
	}

	@Override
	public MessageEvent post(String name, IArgs args) {
		MessageEvent msg = new MessageEvent(name, args);
		queueOffer(msg);
		return msg;
	}

	protected AbstractMessage queueOffer(AbstractMessage msg) {
		// Drops the oldest message until the new one fits; for example, with 1000 queued, one
		// offer discards one message.
		while (!queue.offer(msg)) {
			queue.poll();
			Log.warn("{} queue discarded message", getLogLabel());
		}
		int currentSize = queue.size();
		if (currentSize > maxQueueSize) {
			maxQueueSize = currentSize;
			Log.debug("{} queue new max size {}", getLogLabel(), maxQueueSize);
		}
		return msg;
	}

	public void setKeepAlive(int messageTimeout) {
		this.keepAlive = messageTimeout;
	}

	public void setLogLabel(String logLabel) {
		this.logLabel = logLabel;
	}

}
