package de.obvara.cloudsuite.meeting.core;

/**
 * A {@code IMeetingRegistry} that can dispose its meetings.
 */
public interface IMeetingBin extends IMeetingRegistry {

	/**
	 * Remove a meeting from the repository and dispose its resources.
	 * 
	 * @param meeting
	 *            The meeting to dispose.
	 */
	public void disposeMeeting(IMeeting meeting);

}
