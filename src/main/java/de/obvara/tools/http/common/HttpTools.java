package de.obvara.tools.http.common;

import de.obvara.tools.http.content.HttpEntityDecoder;
import de.obvara.tools.http.content.IHttpEntityDecoder;

/**
 * Helpers for the HTTP content codecs.
 */
public class HttpTools {

	/**
	 * The decoder registered for <code>contentType</code>, else <code>defaultDecoder</code>.
	 */
	public static IHttpEntityDecoder selectDecoder(String contentType,
			IHttpEntityDecoder defaultDecoder) {
		IHttpEntityDecoder decoder = HttpEntityDecoder.lookupDecoder(contentType);
		return decoder == null ? defaultDecoder : decoder;
	}

	private HttpTools() {
	}

}
