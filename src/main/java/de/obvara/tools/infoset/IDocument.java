package de.obvara.tools.infoset;

/**
 * A document: the holder of one root {@link IElement}.
 */
public interface IDocument {

	public IElement getRootElement();

	public void setRootElement(IElement root);
}
