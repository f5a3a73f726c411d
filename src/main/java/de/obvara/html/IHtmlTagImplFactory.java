package de.obvara.html;

/**
 * Creates the implementation of an element, null if the factory does not handle that element.
 */
public interface IHtmlTagImplFactory {

	public IHtmlTagImpl create(IHtmlHandler handler, IHtmlTagImpl parent, IHtmlTag htmlTag);

}
