package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A locator for bytes in memory. <code>null</code> bytes mean the resource
 * does not exist (yet); writing creates it.
 */
public class ByteArrayLocator extends CommonLocator {

	/**
	 * "name.type", or name alone if the type is empty.
	 */
	static String typedName(String name, String type) {
		if (type == null || type.isEmpty()) {
			return name;
		}
		if (name == null) {
			return "." + type;
		}
		return name + "." + type;
	}

	private byte[] bytes;

	private String name;

	private boolean changed;

	public ByteArrayLocator(byte[] bytes, String name) {
		this.bytes = bytes;
		this.name = name;
	}

	public ByteArrayLocator(byte[] bytes, String name, String type) {
		this(bytes, typedName(name, type));
	}

	public ByteArrayLocator(String name) {
		this(null, name);
	}

	@Override
	public void delete() throws IOException {
		checkWritable();
		bytes = null;
	}

	public boolean exists() {
		return bytes != null;
	}

	/**
	 * The current bytes (not copied), <code>null</code> if none.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public InputStream getInputStream() throws IOException {
		if (bytes == null) {
			throw new FileNotFoundException("'" + getName() + "' has no content");
		}
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public long getLength() throws IOException {
		return bytes == null ? -1 : bytes.length;
	}

	public String getName() {
		return name;
	}

	/**
	 * A stream that replaces the bytes when it is closed.
	 */
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		return new ByteArrayOutputStream() {
			private boolean closed;

			@Override
			public void close() throws IOException {
				if (!closed) {
					closed = true;
					setBytes(toByteArray());
				}
			}
		};
	}

	/**
	 * A random access on the bytes; unless read only, what is written goes
	 * back to this locator when it is closed.
	 */
	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		if (isReadOnly()) {
			return new RandomAccessByteArray(bytes == null ? null : bytes.clone(), true);
		}
		return new RandomAccessByteArray(bytes == null ? null : bytes.clone(), false) {
			@Override
			public void close() throws IOException {
				super.close();
				setBytes(getBytes());
			}
		};
	}

	/**
	 * <code>true</code> if the bytes were replaced since the last
	 * {@link #synch()}.
	 */
	@Override
	public boolean isOutOfSynch() {
		return changed;
	}

	@Override
	public void rename(String newName) throws IOException {
		name = newName;
	}

	protected void setBytes(byte[] bytes) {
		this.bytes = bytes;
		changed = true;
	}

	@Override
	public void synch() {
		changed = false;
	}

}
