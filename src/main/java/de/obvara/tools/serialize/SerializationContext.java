package de.obvara.tools.serialize;

/**
 * The context of one serialization run, handed to every serializer taking part in it.
 */
public class SerializationContext {

	public SerializationContext() {
		super();
	}
}
