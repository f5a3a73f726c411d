/*
 * Acts as a client-side participant of one meeting, talking to an in-process CtrlMeeting hub.
 * connect() registers the participant, then polls messages on a background task until a close
 * message arrives. call() passes a named call straight to the hub on the caller's thread. The
 * meeting and participant info objects are built once in the constructor and reused for every hub
 * request.
 */
package de.obvara.cloudsuite.meeting.demo;

import de.obvara.cloudsuite.meeting.core.AbstractMessage;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsMeeting;
import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.CtrlMeeting;
import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.MessageClose;
import de.obvara.cloudsuite.meeting.core.MessageEvent;
import de.obvara.cloudsuite.meeting.core.MessageProceed;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;
import de.obvara.tools.functor.IArgs;

import java.util.concurrent.CompletableFuture;

public class MeetingStub {

	private final CtrlMeeting hub;

	private boolean connected = false;

	private final ParticipantInfo participantInfo;

	private final MeetingInfo meetingInfo;

	public MeetingStub(CtrlMeeting hub, String meetingId, String participantId) {
		this.hub = hub;
		meetingInfo = createMeetingInfo(meetingId);
		participantInfo = createParticipantInfo(participantId);
	}

	public Object call(String method, IArgs args) throws Exception {
		return hub.call(meetingInfo, participantInfo, method, args);
	}

	public ConnectOptionsMeeting connect() {
		ConnectOptionsParticipant optionsParticipant = new ConnectOptionsParticipant();
		ConnectOptionsMeeting optionsMeeting = hub.connect(meetingInfo, participantInfo, optionsParticipant);
		// This is set before the loop task starts; if it were still false, the loop would exit at
		// once.
		connected = true;
		// The task runs on the common ForkJoinPool, because runAsync is given no executor, and
		// connect returns without waiting for any message.
		CompletableFuture.runAsync(new Runnable() {
			@Override
			public void run() {
				messageLoop(meetingInfo, participantInfo);
			}
		});
		return optionsMeeting;
	}

	protected MeetingInfo createMeetingInfo(String id) {
		MeetingInfo result = new MeetingInfo(id);
		return result;
	}

	protected ParticipantInfo createParticipantInfo(String id) {
		ParticipantInfo result = new ParticipantInfo(id);
		return result;
	}

	protected void messageLoop(MeetingInfo meetingInfo, ParticipantInfo participantInfo) {
		// Each fetched message is processed in turn, and only a MessageClose stops the loop.
		while (connected) {
			AbstractMessage msg = hub.fetchMessage(meetingInfo, participantInfo);
			processMessage(msg);
		}
	}

	protected void processMessage(AbstractMessage message) {
		if (message instanceof MessageEvent event) {
		}
		if (message instanceof MessageProceed) {
		}
		// a close message ends the message loop
		if (message instanceof MessageClose) {
			connected = false;
		}
	}

}
