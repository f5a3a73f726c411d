package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * Callbacks from a meeting to its handler.
 */
public interface IMeetingHandler {

	/**
	 * The return value is the reply to the participant. Exceptions propagate to the caller of
	 * CtrlMeeting.call.
	 */
	public Object call(IMeeting session, IParticipant participant, String method,
			IArgs args) throws Exception;

	public void onClosed(IMeeting session);

	public void onConnect(IMeeting session, IParticipant participant);

	public void onDisconnected(IMeeting session, IParticipant participant);

	public void onError(IMeeting session, String code, String message);

	/**
	 * A meeting was unregistered from the underlying registry. In most cases
	 * this will lead to a call of {@link IMeeting#close()}. But some handler
	 * may want to consider this to be more an clean warning.
	 */
	public void onUnregistered(IMeeting session);

}
