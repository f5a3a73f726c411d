/*
 * Request body for the connect endpoint. It holds the meeting, the participant and the
 * participant's connect options, which SvcMeeting hands to CtrlMeeting.connect, whose reply is the
 * meeting-side options.
 */
package de.obvara.cloudsuite.meeting.service;

import de.obvara.cloudsuite.meeting.core.ConnectOptionsParticipant;
import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;

public class RequestConnect {

	private MeetingInfo meetingInfo;

	private ParticipantInfo participantInfo;

	/**
	 * Options from the participant side; the connect reply uses the separate ConnectOptionsMeeting
	 * type.
	 */
	private ConnectOptionsParticipant options;

	/**
	 * @return the options
	 */
	public ConnectOptionsParticipant getOptions() {
		return options;
	}

	public MeetingInfo getMeetingInfo() {
		return meetingInfo;
	}

	public ParticipantInfo getParticipantInfo() {
		return participantInfo;
	}

	/**
	 * Set the service connect options
	 *
	 * @param connectOptions
	 */
	public void setOptions(ConnectOptionsParticipant connectOptions) {
		this.options = connectOptions;
	}

	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	public void setParticipantInfo(ParticipantInfo participantInfo) {
		this.participantInfo = participantInfo;
	}
}
