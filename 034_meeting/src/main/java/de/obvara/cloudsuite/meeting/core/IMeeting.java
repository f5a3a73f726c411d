/*
 * Contract of a single meeting, typed by its handler. It routes participant calls, connects and
 * disconnects participants, hands out their messages, posts events, and moves between
 * wait-connect, connected and closed states.
 */
package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

import java.util.List;

public interface IMeeting<H extends IMeetingHandler> {

	final static String ERR_CONNECT_TIMEOUT = "ConnectTimeout";

	/**
	 * BridgletHandler fails an open meeting with this code when the meeting is unregistered.
	 */
	final static String ERR_REGISTRY_TIMEOUT = "RegistryTimeout";

	public Object call(IParticipant participant, String method, IArgs args) throws Exception;

	/**
	 * Close this {@code IMeeting} instance.
	 */
	public void close();

	public ConnectOptionsMeeting connect(ParticipantInfo participantInfo,
			ConnectOptionsParticipant options);

	public void disconnect(IParticipant participant);

	public AbstractMessage fetchMessage(IParticipant participant);

	public H getHandler();

	public String getId();

	public List<IParticipant> getParticipants();

	public boolean isStateClosed();

	public boolean isStateConnected();

	public boolean isStateWaitConnect();

	public IParticipant lookupParticipant(String id);

	public void postEvent(String name, IArgs args);

	public void toStateConnected();

	public void toStateWaitConnect();

}
