package de.obvara.tools.http.httpcomponents;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * An HTTP entity that streams the content of a locator unchanged, as often as asked; the content
 * type is set after creation.
 */
public class LocatorEntity extends AbstractHttpEntity {

	private final ILocator locator;

	public LocatorEntity(ILocator locator) {
		this.locator = locator;
	}

	@Override
	public InputStream getContent() throws IOException {
		return locator.getInputStream();
	}

	/**
	 * The length of the locator, or -1 when it cannot tell.
	 */
	@Override
	public long getContentLength() {
		try {
			return locator.getLength();
		} catch (IOException e) {
			return -1;
		}
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			in.transferTo(out);
		}
		out.flush();
	}
}
