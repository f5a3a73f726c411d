package de.obvara.cloudsuite.meeting.core;

import de.obvara.tools.functor.IArgs;

/**
 * Meetings it creates can be looked up through the inherited registry method.
 */
public interface IMeetingFactory extends IMeetingRegistry {

	/**
	 * Create a new meeting.
	 * 
	 * @param handler
	 *            The handler of the new meeting.
	 * @param args
	 *            The meeting configuration.
	 * @return The new meeting.
	 */
	IMeeting createMeeting(IMeetingHandler handler, IArgs args);

}
