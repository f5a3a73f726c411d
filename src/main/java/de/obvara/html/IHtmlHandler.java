package de.obvara.html;

/**
 * Receives the parts of an HTML document from an IHtmlParser, in document order. Every start tag
 * gets an end tag call, also for empty elements and tags the document did not close.
 */
public interface IHtmlHandler {

	public void endDocument() throws Exception;

	public void endTag(String name) throws Exception;

	public void startDocument() throws Exception;

	public void startTag(IHtmlTag tag) throws Exception;

	public void text(char[] data, int start, int length) throws Exception;

}
