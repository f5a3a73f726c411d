package de.obvara.tools.infoset;

/**
 * Writes objects that cannot serialize themselves, typically implemented by their factory.
 */
public interface IElementSerializationHandler {

	public void serialize(Object object, IElement element) throws ElementSerializationException;
}
