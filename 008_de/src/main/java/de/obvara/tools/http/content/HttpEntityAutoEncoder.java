package de.obvara.tools.http.content;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * An encoder that performs its encoder detection on runtime.
 * 
 * The idea is to find out if a pure url encoded body or a multipart body is
 * needed. We decide this based on the occurrence of {@link File} or
 * {@link ILocator} objects. As soon such an object is found in the body
 * structure, we enforce multipart.
 * 
 * The only possibility to use different parts for different content types is
 * multipart.
 * 
 * If there is no File and all values are simple, we select URL encoded. Note
 * that all non explicitely handled objects are perhaps suitable for URL
 * encoding when converted to Strings.
 */
public class HttpEntityAutoEncoder extends HttpEntityEncoder {

	public HttpEntityAutoEncoder() {
		super();
	}

	/**
	 * @see HttpEntityEncoder#basicEncode(Object)
	 */
	@Override
	protected HttpEntity basicEncode(Object obj) throws IOException {
		// The detected encoder does the real work. Every content type looked up below must be
		// present in the static registry.
		return detectEncoder(obj).encode(obj);
	}

	/**
	 * Containers are scanned recursively. For leaves, binary sources map to octet-stream and
	 * everything else to text/plain.
	 */
	protected IHttpEntityEncoder detectEncoder(Object value) {
		if (value instanceof IArgs) {
			return detectEncoderArgs((IArgs) value);
		} else if (value instanceof Map<?, ?>) {
			return detectEncoderMap((Map<?, ?>) value);
		} else if (value instanceof Object[]) {
			return detectEncoderArray((Object[]) value);
		} else if (value instanceof Collection<?>) {
			return detectEncoderCollection((Collection<?>) value);
		} else if (value instanceof Iterator<?>) {
			return detectEncoderIterator((Iterator<?>) value);
		} else {
			if (value instanceof File) {
				return getEncoderBinary();
			} else if (value instanceof FileLocator) {
				return getEncoderBinary();
			} else if (value instanceof ILocator) {
				return getEncoderBinary();
			} else if (value instanceof ILocatorSupport) {
				return getEncoderBinary();
			} else if (value instanceof byte[]) {
				return getEncoderBinary();
			} else {
				//
				// cant do any better, we dont know yet how this object has to be
				// processed. Use the default encoder (text/plain).
				//
				return getEncoderDefault();
			}
		}
	}

	/**
	 * The first value that needs multipart ends the scan. Otherwise, including for empty args, URL
	 * encoding is chosen. Nested containers report multipart from their own scan, so a File at any
	 * depth forces multipart.
	 */
	protected IHttpEntityEncoder detectEncoderArgs(IArgs args) {
		for (Iterator<?> it = args.bindings(); it.hasNext();) {
			IArgs.IBinding binding = (IArgs.IBinding) it.next();
			IHttpEntityEncoder detectedEncoder = detectEncoder(binding
					.getValue());
			//
			// enforce multipart when detected
			if (isEnforceMultipart(detectedEncoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	protected IHttpEntityEncoder detectEncoderArray(Object[] array) {
		for (int i = 0; i < array.length; i++) {
			IHttpEntityEncoder detectedEncoder = detectEncoder(array[i]);
			//
			// enforce multipart when detected
			if (isEnforceMultipart(detectedEncoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	protected IHttpEntityEncoder detectEncoderCollection(Collection<?> collection) {
		for (Iterator<?> it = collection.iterator(); it.hasNext();) {
			Object value = it.next();
			IHttpEntityEncoder detectedEncoder = detectEncoder(value);
			//
			// enforce multipart when detected
			if (isEnforceMultipart(detectedEncoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	/**
	 * Scanning an iterator would consume it before encoding, so it is not inspected and always
	 * gets multipart.
	 */
	protected IHttpEntityEncoder detectEncoderIterator(Iterator<?> iterator) {
		return getEncoderCompositeMultipart();
	}

	protected IHttpEntityEncoder detectEncoderMap(Map<?, ?> map) {
		for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			IHttpEntityEncoder detectedEncoder = detectEncoder(entry.getValue());
			//
			// enforce multipart when detected
			if (isEnforceMultipart(detectedEncoder)) {
				return getEncoderCompositeMultipart();
			}
		}
		return getEncoderCompositeUrlEncoded();
	}

	/**
	 * @see IHttpEntityEncoder#getContentType()
	 */
	@Override
	public String getContentType() {
		// "auto" is no real media type; it serves only as the registry key.
		return "auto";
	}

	protected IHttpEntityEncoder getEncoderBinary() {
		return lookupEncoder("application/octet-stream");
	}

	protected IHttpEntityEncoder getEncoderCompositeMultipart() {
		return lookupEncoder("multipart/form-data");
	}

	protected IHttpEntityEncoder getEncoderCompositeUrlEncoded() {
		return lookupEncoder("application/x-www-form-urlencoded");
	}

	protected IHttpEntityEncoder getEncoderDefault() {
		return lookupEncoder("text/plain");
	}

	/**
	 * Nested multipart results and binary leaves force multipart. URL-encoded and text/plain
	 * results do not.
	 */
	protected boolean isEnforceMultipart(IHttpEntityEncoder detectedEncoder) {
		if (detectedEncoder instanceof HttpEntityMultipartFormDataEncoder) {
			return true;
		}
		if (detectedEncoder instanceof HttpEntityApplicationOctetEncoder) {
			return true;
		}
		return false;
	}
}
