package de.obvara.tools.infoset;

/**
 * An object that can write its state to an {@link IElement}, in the form its
 * {@link IElementConfigurable#configure(IElement)} reads back.
 */
public interface IElementSerializable {

	public void serialize(IElement element) throws ElementSerializationException;
}
