package de.obvara.tools.http.content;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.http.httpcomponents.HttpCTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.provider.ProviderTools;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.output.DeferredFileOutputStream;
import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Manage {@link IHttpEntityDecoder} instances per content type.
 */
public abstract class HttpEntityDecoder implements IHttpEntityDecoder {

	/**
	 * temp file cleaner for decoders that have file content.
	 */
	protected static FileCleaningTracker tracker = new FileCleaningTracker();

	/**
	 * Keyed by the exact content type string. A later registration for the same type replaces the
	 * earlier one.
	 */
	private static final Map<String, IHttpEntityDecoder> Registry = new HashMap<String, IHttpEntityDecoder>();

	private static final Logger Log = de.obvara.tools.http.rpc.PACKAGE.Log;

	static {
		// A provider that fails to load or register is logged and skipped, so the remaining
		// providers still register.
		Iterator<IHttpEntityDecoder> it = ProviderTools
				.providers(IHttpEntityDecoder.class);
		while (it.hasNext()) {
			try {
				// register the decoders provided by the system
				IHttpEntityDecoder decoder = (IHttpEntityDecoder) it.next();
				registerDecoder(decoder);
			} catch (Throwable t) {
				Log.log(Level.WARNING, "error registering decoder (" + t.getMessage() + "'");
			}
		}
	}

	public static IHttpEntityDecoder lookupDecoder(String contentType) {
		return Registry.get(contentType);
	}

	public static void registerDecoder(IHttpEntityDecoder decoder) {
		Log.log(Level.FINE, "registering decoder for '" + decoder.getContentType() + "'");
		Registry.put(decoder.getContentType(), decoder);
	}

	/**
	 * Perform the real decoding step.
	 * 
	 * @param entity
	 * @return
	 * @throws IOException
	 */
	protected abstract Object basicDecode(Header[] headers, HttpEntity entity)
			throws IOException;

	/**
	 * Create a file item that get it's content from entity and provide a locator
	 * interface.
	 * 
	 * @param entity
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	protected Object basicDecodeToLocator(HttpEntity entity, String filename)
			throws IOException {
		// Applies when the Content-Type carries no charset. The charset is only recorded on the
		// locator; the bytes are copied unchanged.
		String defaultCharset = "ISO_8859_1";
		String charset = HttpCTools.getHeaderElementParam(entity.getContentType(), "charset",
				defaultCharset);
		File file = FileTools.createTempFile(filename);
		// Data stays in memory until it passes 10000 bytes, then spills into the temp file.
		DeferredFileOutputStream os = new DeferredFileOutputStream(
				10000, file);
		StreamTools.copyStream(entity.getContent(), false, os, true);
		Object locator;
		if (os.isInMemory()) {
			byte[] data = os.getData();
			locator = new ByteArrayLocator(data, file.getName());
			((ByteArrayLocator) locator).setCharset(charset);
		} else {
			locator = new FileLocator(file);
			((FileLocator) locator).setCharset(charset);
		}
		// The tracker deletes the temp file once the locator becomes unreachable, whether or not
		// data was written to it.
		tracker.track(file, locator);
		return locator;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Perform preprocessing and call the concrete decoding via
	 * {@link #basicDecode(Header[], HttpEntity)}
	 */
	@Override
	public final Object decode(Header[] headers, HttpEntity entity)
			throws IOException {
		Object result = basicDecode(headers, entity);
		// Reverses wrap on the encoding side. A map whose only entry is a non-null "_wrapped"
		// yields that value, and any other map is returned as is.
		if (result instanceof Map<?,?>) {
			Map<?,?> map = (Map<?,?>) result;
			Object singleValue = map.get("_wrapped");
			if (map.size()==1 && singleValue != null) {
				result = singleValue;
			} 
		}
		return result;
	}
}
