package de.obvara.tools.message;

/**
 * Messages used across the tools, with texts in the bundle of this package.
 */
public class CommonMessage extends Message {

	static public final CommonMessage InternalError = new CommonMessage("CommonMessage.InternalError");

	static public final CommonMessage InternalErrorTitle = new CommonMessage(
			"CommonMessage.InternalErrorTitle");

	protected CommonMessage(String key, Object... args) {
		super(CommonMessage.class, key, args);
	}

}
