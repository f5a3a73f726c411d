/*
 * Default handler that adds participants and moves the meeting between waiting and connected. A
 * connect adds the participant and switches to connected once checkParticipants holds. A
 * disconnect falls back to waiting when the check no longer holds, unless the meeting is closed.
 * Errors close the meeting, and so does unregistration of a meeting that is still open. call
 * rejects every method.
 */
package de.obvara.cloudsuite.meeting.core;

import de.obvara.cloudsuite.meeting.impl.Meeting;
import de.obvara.tools.functor.IArgs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MeetingHandlerAdapter implements IMeetingHandler {

	private static final Logger Log = LoggerFactory
			.getLogger(MeetingHandlerAdapter.class);

	/**
	 * Subclasses such as BridgletHandler delegate here for method names they do not handle, which
	 * turns them into an IllegalArgumentException.
	 */
	public Object call(IMeeting meeting, IParticipant participant, String method,
			IArgs args) throws Exception {
		Log.info("{} meeting {} participant {} call {}", this, meeting, participant, method);
		throw new IllegalArgumentException("method '" + method
				+ "' not supported");
	}

	/**
	 * Needs one participant by default; BridgletHandler raises this to its required count, two
	 * unless overridden.
	 */
	protected boolean checkParticipants(IMeeting meeting) {
		// just to check that a meeting can be started, return true if any
		// participant was added
		return meeting.getParticipants().size() > 0;
	}

	public void onClosed(IMeeting meeting) {
		// nothing do to here
	}

	public void onConnect(IMeeting meeting, IParticipant participant) {
		Log.debug("{} meeting {} participant {} will connect", this, meeting, participant);
		((Meeting) meeting).addParticpant(participant);
		if (checkParticipants(meeting)) {
			meeting.toStateConnected();
		}
	}

	public void onDisconnected(IMeeting meeting, IParticipant participant) {
		// This guard stops a closed meeting from being moved back to waiting.
		if (!meeting.isStateClosed()) {
			if (!checkParticipants(meeting)) {
				meeting.toStateWaitConnect();
			}
		}
	}

	public void onError(IMeeting meeting, String error, String message) {
		Log.debug("{} meeting {} error {}", this, meeting, error);
		meeting.close();
	}

	public void onUnregistered(IMeeting meeting) {
		if (!meeting.isStateClosed()) {
			meeting.close();
		}
	}

}
