/*
 * Builds an "application/octet-stream" request body from a single object, without the wrap step
 * the JSON encoder uses. Files and locators become streaming entities that read their source when
 * the entity is written. A byte array is sent as is, null gives an empty body, and any other value
 * is converted to a String. HttpEntityAutoEncoder treats this encoder as a signal to switch a
 * containing structure to multipart.
 */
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

public class HttpEntityApplicationOctetEncoder extends HttpEntityEncoder {

	/**
	 * @see HttpEntityEncoder#basicEncode(Object)
	 */
	@Override
	protected HttpEntity basicEncode(Object object) throws IOException {
		return createEntity(object);
	}

	protected HttpEntity createEntity(Object object) throws IOException {
		if (object instanceof File) {
			File file = (File) object;
			// FileEntity reads from the file when the entity is written, so the file must still
			// exist at send time.
			FileEntity entity = new FileEntity(file);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		// FileLocator is tested before ILocator so it is sent through its File as a FileEntity.
		if (object instanceof FileLocator) {
			File file = ((FileLocator) object).getFile();
			FileEntity entity = new FileEntity(file);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (object instanceof ILocator) {
			LocatorEntity entity = new LocatorEntity((ILocator) object);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (object instanceof ILocatorSupport) {
			LocatorEntity entity = new LocatorEntity(
					((ILocatorSupport) object).getLocator());
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (object instanceof byte[]) {
			ByteArrayEntity entity = new ByteArrayEntity((byte[]) object);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		if (object == null) {
			// A null value gives a zero-length body instead of an error.
			ByteArrayEntity entity = new ByteArrayEntity(new byte[0]);
			entity.setContentType("application/octet-stream");
			return entity;
		}
		try {
			String converted = (String) ConverterRegistry.get().convert(object,
					String.class);
			// getBytes() with no argument uses the platform default charset, so non-ASCII text
			// depends on the JVM's settings.
			ByteArrayEntity entity = new ByteArrayEntity(converted.getBytes());
			entity.setContentType("application/octet-stream");
			return entity;
		} catch (ConversionException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * @see IHttpEntityEncoder#getContentType()
	 */
	@Override
	public String getContentType() {
		return "application/octet-stream";
	}

}
