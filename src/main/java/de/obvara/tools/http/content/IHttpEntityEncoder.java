package de.obvara.tools.http.content;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Turns an object into an HTTP entity of one content type.
 */
public interface IHttpEntityEncoder {

	public HttpEntity encode(Object obj) throws IOException;

	/**
	 * The content type this encoder writes, for example "application/octet-stream".
	 */
	public String getContentType();

}
