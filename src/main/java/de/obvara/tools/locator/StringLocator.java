package de.obvara.tools.locator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A locator for a string in memory. Its bytes are the string encoded with
 * the charset (UTF-8 unless set).
 */
public class StringLocator extends CommonLocator {

	private String content;

	private String name;

	public StringLocator(String content, String name) {
		this.content = content;
		this.name = name;
	}

	public StringLocator(String content, String name, String type) {
		this(content, ByteArrayLocator.typedName(name, type));
	}

	@Override
	protected Charset getCharsetOrDefault() {
		String charset = super.getCharset();
		return charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset);
	}

	public boolean exists() {
		return content != null;
	}

	/**
	 * The charset name of the bytes; "UTF-8" unless set.
	 */
	@Override
	public String getCharset() {
		return getCharsetOrDefault().name();
	}

	public InputStream getInputStream() throws IOException {
		if (content == null) {
			throw new FileNotFoundException("'" + getName() + "' has no content");
		}
		return new ByteArrayInputStream(content.getBytes(getCharsetOrDefault()));
	}

	public String getName() {
		return name;
	}

	/**
	 * A stream whose bytes, decoded with the charset, replace the string when
	 * it is closed.
	 */
	public OutputStream getOutputStream() throws IOException {
		checkWritable();
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				content = new String(toByteArray(), getCharsetOrDefault());
			}
		};
	}

	@Override
	public Reader getReader() throws IOException {
		if (content == null) {
			throw new FileNotFoundException("'" + getName() + "' has no content");
		}
		return new StringReader(content);
	}

	@Override
	public void rename(String newName) throws IOException {
		name = newName;
	}

}
