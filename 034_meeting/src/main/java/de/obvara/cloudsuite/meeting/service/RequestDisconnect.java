/*
 * Request body for the disconnect endpoint, naming the meeting and participant that SvcMeeting
 * passes to CtrlMeeting.disconnect; both stay null unless set.
 */
package de.obvara.cloudsuite.meeting.service;

import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;

public class RequestDisconnect {

	private MeetingInfo meetingInfo;

	private ParticipantInfo participantInfo;

	public MeetingInfo getMeetingInfo() {
		return meetingInfo;
	}

	public ParticipantInfo getParticipantInfo() {
		return participantInfo;
	}

	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	public void setParticipantInfo(ParticipantInfo participantInfo) {
		this.participantInfo = participantInfo;
	}

}
