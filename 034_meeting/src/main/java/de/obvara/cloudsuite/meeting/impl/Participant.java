/*
 * Connected participant that wraps its message channel and tracks liveness. The meeting delivers
 * events through postEvent and serves fetches through fetchMessage. Each fetch records the time it
 * returns, and isAlive compares that time with ALIVE_TIMEOUT so the meeting alive check can drop a
 * silent participant. Equality and hash use only the id.
 */
package de.obvara.cloudsuite.meeting.impl;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.IMeeting;
import de.obvara.cloudsuite.meeting.core.IMessageChannel;
import de.obvara.cloudsuite.meeting.core.IParticipant;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.lang.LangTools;

public class Participant implements IParticipant {

	/**
	 * Milliseconds allowed between the end of one fetch and the next alive check.
	 */
	final public static long ALIVE_TIMEOUT = 60000;

	private final String id;

	private final IMessageChannel messageChannel;

	private boolean closed = false;

	/**
	 * -1 means no fetch has completed yet or a poll is in progress; both count as alive.
	 */
	private long touched = -1;

	public Participant(String id, IMessageChannel messageChannel) {
		super();
		this.id = id;
		this.messageChannel = messageChannel;
	}

	protected void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			// Only the first close reaches the channel; the channel is closed outside the lock.
			closed = true;
		}
		messageChannel.close();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Participant) {
			return LangTools.equals(id, ((Participant) obj).id);
		}
		return super.equals(obj);
	}

	protected AbstractMessage fetchMessage(Meeting meeting) {
		// Once drained, the close message is returned without polling again and without touching
		// the timestamp.
		if (messageChannel.isDrained()) {
			return IMessageChannel.MSG_CLOSE;
		}
		synchronized (this) {
			// While poll blocks, touched is -1, so a long wait in poll is never treated as
			// silence.
			touched = -1;
		}
		AbstractMessage msg = messageChannel.poll();
		synchronized (this) {
			touched = System.currentTimeMillis();
		}
		return msg;
	}

	@Override
	public String getId() {
		return id;
	}

	protected IMessageChannel getMessageChannel() {
		return messageChannel;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public boolean isAlive() {
		synchronized (this) {
			if (touched == -1
					|| System.currentTimeMillis() - touched < ALIVE_TIMEOUT) {
				return true;
			}
			return false;
		}

	}

	protected void postEvent(IMeeting meeting, String name, IArgs args) {
		synchronized (this) {
			if (closed) {
				return;
			}
		}
		messageChannel.post(name, args);
	}

	@Override
	public String toString() {
		return "Participant " + getId();
	}

}
