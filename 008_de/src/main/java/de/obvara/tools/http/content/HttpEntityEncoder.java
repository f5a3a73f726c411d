package de.obvara.tools.http.content;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.provider.ProviderTools;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;

public abstract class HttpEntityEncoder implements IHttpEntityEncoder {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Keyed by content type. The last registration for a type wins.
	 */
	private static final Map<String, IHttpEntityEncoder> Registry = new HashMap<String, IHttpEntityEncoder>();

	public static IHttpEntityEncoder lookupEncoder(String contentType) {
		return Registry.get(contentType);
	}

	public static void registerEncoder(IHttpEntityEncoder encoder) {
		Log.log(Level.FINE, "registering encoder for '" + encoder.getContentType()
				+ "'");
		Registry.put(encoder.getContentType(), encoder);
	}

	static {
		// Registers the providers at class load. A failing provider is logged and skipped.
		Iterator<IHttpEntityEncoder> it = ProviderTools
				.providers(IHttpEntityEncoder.class);
		while (it.hasNext()) {
			try {
				// register the encoders provided by the system
				IHttpEntityEncoder encoder = (IHttpEntityEncoder) it.next();
				registerEncoder(encoder);
			} catch (Throwable t) {
				Log.log(Level.WARNING, "error registering encoder (" + t.getMessage()
						+ "'");
			}
		}
	}

	protected HttpEntityEncoder() {
		super();
	}

	/**
	 * Perform the real encoding step.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected abstract HttpEntity basicEncode(Object obj) throws IOException;

	/**
	 * {@inheritDoc}
	 *
	 * Perform preprocessing and call the concrete encoding via
	 * {@link #basicEncode(Object)}
	 */
	@Override
	public final HttpEntity encode(Object obj) throws IOException {
		return basicEncode(obj);
	}

	/**
	 * Nearly all encoders depend on some kind of "map like" structure that can be
	 * easily converted to producer events.
	 * 
	 * A single object is artificially wrapped into a map at this central point.
	 * 
	 * @param obj
	 * @return
	 */
	protected Object wrap(Object obj) {
		// Containers pass through unchanged. Everything else, null included, becomes one named
		// binding "_wrapped", which HttpEntityDecoder.decode unwraps again.
		if (obj instanceof IArgs) {
			return obj;
		}
		if (obj instanceof Map<?, ?>) {
			return obj;
		}
		if (obj instanceof Object[]) {
			return obj;
		}
		if (obj instanceof Collection<?>) {
			return obj;
		}
		if (obj instanceof Iterator<?>) {
			return obj;
		}
		return Args.createNamed("_wrapped", obj);
	}
}
