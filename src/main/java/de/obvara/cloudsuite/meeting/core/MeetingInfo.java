package de.obvara.cloudsuite.meeting.core;

/**
 * Names a meeting in requests and replies (JSON: <code>{"id": ...}</code>).
 */
public class MeetingInfo {

	public static MeetingInfo create(IMeeting meeting) {
		return new MeetingInfo(meeting.getId());
	}

	private String id;

	public MeetingInfo() {
	}

	public MeetingInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "meeting " + id;
	}

}
