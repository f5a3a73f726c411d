package de.obvara.tools.http.content;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Turns an HTTP entity of one content type into an object.
 */
public interface IHttpEntityDecoder {

	/**
	 * The object <code>entity</code> holds; <code>headers</code> are those of the message.
	 */
	public Object decode(Header[] headers, HttpEntity entity) throws IOException;

	/**
	 * The content type this decoder reads, for example "text/plain".
	 */
	public String getContentType();

}
