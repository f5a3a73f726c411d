/*
 * Base of participant messages; Jackson writes getType as the JSON "type" field.
 */
package de.obvara.cloudsuite.meeting.core;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class AbstractMessage {

	@JsonProperty("type")
	abstract public String getType();

}
