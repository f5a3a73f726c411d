package de.obvara.tools.locator;

import de.obvara.tools.stream.StreamTools;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A read only locator for the data of an input stream. The stream is read
 * (and closed) on first access, so the data can be read more than once.
 */
public class StreamLocator extends CommonLocator {

	private InputStream stream;

	private byte[] bytes;

	private final String name;

	public StreamLocator(InputStream stream, String name) {
		this.stream = stream;
		this.name = name;
	}

	public StreamLocator(InputStream stream, String name, String type) {
		this(stream, ByteArrayLocator.typedName(name, type));
	}

	public boolean exists() {
		return stream != null || bytes != null;
	}

	protected synchronized byte[] getBytes() throws IOException {
		if (bytes == null) {
			if (stream == null) {
				throw new FileNotFoundException("'" + name + "' has no stream");
			}
			bytes = StreamTools.toByteArray(stream);
			stream = null;
		}
		return bytes;
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(getBytes());
	}

	public String getName() {
		return name;
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("'" + name + "' is read only");
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

}
