/*
 * Named event with arguments, the message type that IMessageChannel.post returns. Jackson passes
 * args through converters that map between IArgs and plain Java values in both directions, and
 * NON_EMPTY leaves them out when Jackson judges them empty.
 */
package de.obvara.cloudsuite.meeting.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;

public class MessageEvent extends AbstractMessage {

	private String name;

	@JsonInclude(value = Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args;

	/**
	 * There is no no-argument constructor; both fields come from here or from the setters.
	 */
	public MessageEvent(String name, IArgs args) {
		this.name = name;
		this.args = args;
	}

	public IArgs getArgs() {
		return args;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return "event";
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "event " + name;
	}
}
