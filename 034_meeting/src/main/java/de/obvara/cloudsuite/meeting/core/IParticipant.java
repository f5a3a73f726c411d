/*
 * A meeting participant, resolved by meetings through this id.
 */
package de.obvara.cloudsuite.meeting.core;

public interface IParticipant {

	public String getId();

}
