package de.obvara.cloudsuite.meeting.service;

/**
 * JSON reply of the /test operation: a fixed text telling the request arrived.
 */
public class ResponseTest {

	private String reply;

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

}
