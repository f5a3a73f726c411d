package de.obvara.cloudsuite.meeting.core;

/**
 * Names a participant in requests (JSON: <code>{"id": ...}</code>); the id is chosen by the
 * client.
 */
public class ParticipantInfo {

	private String id;

	public ParticipantInfo() {
	}

	public ParticipantInfo(String id) {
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
		return "participant " + id;
	}

}
