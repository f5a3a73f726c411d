/*
 * Request body shared by the blocking and the suspended fetch endpoints, naming the meeting and
 * participant whose message CtrlMeeting.fetchMessage returns.
 */
package de.obvara.cloudsuite.meeting.service;

import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;

public class RequestFetchMessage {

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
