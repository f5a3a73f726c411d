package de.obvara.html;

/**
 * What a handler does for one element of the document: it is created by its parent's start for a
 * start tag, told started, given the element's text, told about each ended child (end) and finally
 * told ended.
 */
public interface IHtmlTagImpl {

	/**
	 * The child element htmlTag ended; it was told ended before.
	 */
	public void end(IHtmlTagImpl child) throws Exception;

	/**
	 * The element ended.
	 */
	public void ended() throws Exception;

	public IHtmlHandler getHandler();

	public IHtmlTag getHtmlTag();

	public IHtmlTagImpl getParent();

	/**
	 * Creates the implementation of the child element htmlTag (not yet started).
	 */
	public IHtmlTagImpl start(IHtmlTag htmlTag) throws Exception;

	/**
	 * The element started.
	 */
	public void started() throws Exception;

	/**
	 * Text directly inside the element.
	 */
	public void text(char[] data, int start, int length) throws Exception;

}
