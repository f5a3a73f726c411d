package de.obvara.tools.http.content;

import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.http.httpcomponents.FileEntity;
import de.obvara.tools.http.httpcomponents.LocatorEntity;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorSupport;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * This Encoder supports Java object in text/plain body.
 * <p>
 * The following types are processed differently:
 * <ul>
 * <li><code>File</code> and <code>FileLocator</code> are handled via
 * {@link FileEntity} with content type "text/plain" for unchanged and
 * efficent streaming
 * <li><code>ILocator</code> and <code>LocatorSupport</code> are handled via
 * {@link LocatorEntity} with content type "text/plain" for unchanged and
 * efficent streaming
 * <li><code>byte[]</code> are handled via
 * {@link org.apache.http.entity.ByteArrayEntity} with content type
 * "text/plain"
 * </ul>
 * 
 */
public class HttpEntityTextPlainEncoder extends HttpEntityEncoder {

	public HttpEntityTextPlainEncoder() {
		super();
	}

	@Override
	protected HttpEntity basicEncode(Object object) throws IOException {
		return createEntity(object);
	}

	/**
	 * Every branch labels the entity text/plain, even files and raw bytes, whose content is sent
	 * unchanged. The checks run in order, so the first matching type decides the entity class.
	 */
	protected HttpEntity createEntity(Object object) throws IOException {
		HttpEntity result;
		if (object instanceof File) {
			File file = (File) object;
			result = new FileEntity(file);
			((FileEntity) result).setContentType("text/plain");
		} else if (object instanceof FileLocator) {
			File file = ((FileLocator) object).getFile();
			result = new FileEntity(file);
			((FileEntity) result).setContentType("text/plain");
		} else if (object instanceof ILocator) {
			result = new LocatorEntity((ILocator) object);
			((LocatorEntity) result).setContentType("text/plain");
		} else if (object instanceof ILocatorSupport) {
			result = new LocatorEntity(((ILocatorSupport) object).getLocator());
			((LocatorEntity) result).setContentType("text/plain");
		} else if (object instanceof byte[]) {
			result = new ByteArrayEntity((byte[]) object);
			((ByteArrayEntity) result).setContentType("text/plain");
		} else if (object == null) {
			// A null object is sent as an empty body.
			result = new StringEntity("");
		} else {
			try {
				String value = (String) ConverterRegistry.get().convert(object,
						String.class);
				// Converted values always carry an explicit UTF-8 charset, so non-ASCII text does
				// not depend on a default encoding.
				result = new StringEntity(value, ContentType.create("text/plain", "UTF-8"));
			} catch (ConversionException e) {
				// A conversion failure is rethrown as IOException to fit the encode signature.
				throw new IOException(e);
			}
		}
		return result;

	}

	@Override
	public String getContentType() {
		return "text/plain";
	}
}
