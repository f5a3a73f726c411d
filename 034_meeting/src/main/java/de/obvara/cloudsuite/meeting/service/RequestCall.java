/*
 * Request body for the call endpoint. It carries the target meeting and participant, an operation
 * name and its arguments, and SvcMeeting passes all four to CtrlMeeting.call. Every field stays
 * null until its setter runs.
 */
package de.obvara.cloudsuite.meeting.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.meeting.core.MeetingInfo;
import de.obvara.cloudsuite.meeting.core.ParticipantInfo;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

public class RequestCall {

	private MeetingInfo meetingInfo;

	private ParticipantInfo participantInfo;

	/**
	 * Operation name; setName stores its parameter, called method, here.
	 */
	private String name;

	/**
	 * Left out of the JSON under Jackson's NON_EMPTY rule when empty; the converters turn IArgs
	 * into plain Java values on write and plain values back into IArgs on read.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	/**
	 * @return the args
	 */
	public IArgs getArgs() {
		return args;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public MeetingInfo getMeetingInfo() {
		return meetingInfo;
	}

	public ParticipantInfo getParticipantInfo() {
		return participantInfo;
	}

	/**
	 * Set the method arguments
	 *
	 * @param args
	 */
	public void setArgs(IArgs args) {
		this.args = args;
	}

	/**
	 * Set the service operation name
	 *
	 * @param method
	 */
	public void setName(String method) {
		this.name = method;
	}

	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	public void setParticipantInfo(ParticipantInfo participantInfo) {
		this.participantInfo = participantInfo;
	}

}
