/*
 * Decodes an "application/octet-stream" body into a locator through basicDecodeToLocator. Bodies
 * up to 10000 bytes stay in memory; larger ones spill into a tracked temp file.
 */
package de.obvara.tools.http.content;

import de.obvara.tools.http.httpcomponents.HttpCTools;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpEntityApplicationOctetDecoder extends HttpEntityDecoder {

	private static final Logger Log = de.obvara.tools.http.rpc.PACKAGE.Log;

	public HttpEntityApplicationOctetDecoder() {
		super();
	}

	/**
	 * @see HttpEntityDecoder#basicDecode(Header[], HttpEntity)
	 */
	@Override
	protected Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException {
		// Uses the Content-Disposition filename parameter, or "upload.data" when it is absent, to
		// name the temp file and the locator.
		String filename = HttpCTools.getContentDispositionParamFilename(
				headers, "upload.data");
		return basicDecodeToLocator(entity, filename);
	}

	/**
	 * @see IHttpEntityDecoder#getContentType()
	 */
	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

}
