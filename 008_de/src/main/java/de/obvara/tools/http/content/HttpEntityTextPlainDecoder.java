/*
 * Decodes a text/plain response body. If the content-disposition header carries a filename
 * parameter, the entity is passed to basicDecodeToLocator under that name; otherwise the whole
 * body is returned as a String.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HttpEntityTextPlainDecoder extends HttpEntityDecoder {
	private static final Logger Log = de.obvara.tools.http.rpc.PACKAGE.Log;

	public HttpEntityTextPlainDecoder() {
		super();
	}

	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException {
		//resource name?
		String resName = HttpCTools.getContentDispositionParamFilename(headers,
				null);
		// Because the lookup default is null, a missing filename parameter and an empty one both
		// lead to the plain string result.
		if (StringTools.isEmpty(resName)) {
			//by default just string value, no locator
			return EntityUtils.toString(entity);
		} else {
			return basicDecodeToLocator(entity, resName);
		}
	}

	@Override
	public String getContentType() {
		return "text/plain";
	}

}
