/*
 * Resolves the meeting and participant named in a request and forwards the operation to that
 * meeting. Each operation first looks the meeting up in the registry by id. Every operation except
 * connect then looks the participant up within that meeting. A missing info object, a missing id
 * or an unknown id ends the request with an IllegalArgumentException. connect checks the
 * participant id itself instead of looking the participant up, and it supplies default options and
 * a message channel before handing over.
 */
package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * Dispatches participant requests to the meetings found in a
 * {@link IMeetingRegistry}.
 */
public class CtrlMeeting {

	private IMeetingRegistry meetingRegistry;

	private IMessageChannelFactory messageChannelFactory;

	public CtrlMeeting(IMeetingRegistry registry,
			IMessageChannelFactory messageChannelFactory) {
		super();
		this.messageChannelFactory = messageChannelFactory;
		this.meetingRegistry = registry;
	}

	public Object call(MeetingInfo meetingInfo,
			ParticipantInfo participantInfo, String method, IArgs args)
			throws Exception {
		IMeeting meeting = lookupMeeting(meetingInfo);
		IParticipant participant = lookupParticipant(meeting, participantInfo);
		return meeting.call(participant, method, args);
	}

	public ConnectOptionsMeeting connect(MeetingInfo meetingInfo,
			ParticipantInfo participantInfo,
			ConnectOptionsParticipant options) {
		IMeeting meeting = lookupMeeting(meetingInfo);
		// lookupMeeting runs first, so an unknown meeting is reported before a missing
		// participantInfo.
		if (participantInfo == null) {
			throw new IllegalArgumentException("participantInfo is required");
		}
		// there must be a participant id provided by the client
		String id = participantInfo.getId();
		if (id == null) {
			throw new IllegalArgumentException("participantInfo.id is required");
		}
		// Null options become a fresh empty instance. A channel that the caller already set is
		// kept as it is.
		if (options == null) {
			options = new ConnectOptionsParticipant();
		}
		// The factory is asked for a new channel on each connect that arrives without one.
		if (options.getMessageChannel() == null) {
			options.setMessageChannel(messageChannelFactory
					.createMessageChannel());
		}
		return meeting.connect(participantInfo, options);
	}

	public void disconnect(MeetingInfo meetingInfo,
			ParticipantInfo participantInfo) {
		IMeeting meeting = lookupMeeting(meetingInfo);
		IParticipant participant = lookupParticipant(meeting, participantInfo);
		meeting.disconnect(participant);
	}

	public AbstractMessage fetchMessage(MeetingInfo meetingInfo,
			ParticipantInfo participantInfo) {
		IMeeting meeting = lookupMeeting(meetingInfo);
		IParticipant participant = lookupParticipant(meeting, participantInfo);
		AbstractMessage msg = meeting.fetchMessage(participant);
		return msg;
	}

	public IMeetingRegistry getMeetingRegistry() {
		return meetingRegistry;
	}

	public IMessageChannelFactory getMessageChannelFactory() {
		return messageChannelFactory;
	}

	/**
	 * Checks run in order: null info, then null id, then unknown id. Each failure throws an
	 * IllegalArgumentException that names the problem.
	 */
	protected IMeeting lookupMeeting(MeetingInfo meetingInfo) {
		if (meetingInfo == null) {
			throw new IllegalArgumentException("meetingInfo required");
		}
		if (meetingInfo.getId() == null) {
			throw new IllegalArgumentException("meetingInfo.id required");
		}
		IMeeting meeting = meetingRegistry.lookupMeeting(meetingInfo.getId());
		if (meeting == null) {
			throw new IllegalArgumentException("meeting '" + meetingInfo.getId()
					+ "' not found");
		}
		return meeting;
	}

	/**
	 * Same three checks as lookupMeeting, applied to the participant within the given meeting.
	 */
	protected IParticipant lookupParticipant(IMeeting meeting, ParticipantInfo participantInfo) {
		if (participantInfo == null) {
			throw new IllegalArgumentException("participantInfo required");
		}
		if (participantInfo.getId() == null) {
			throw new IllegalArgumentException("participantInfo.id required");
		}
		IParticipant participant = meeting.lookupParticipant(participantInfo.getId());
		if (participant == null) {
			throw new IllegalArgumentException("participant '" + participantInfo.getId()
					+ "' not found");
		}
		return participant;
	}
}
