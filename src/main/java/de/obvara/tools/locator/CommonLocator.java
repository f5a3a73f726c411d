/*
 * Supplies the shared behaviour for locators of a single flat resource. A settable charset wraps
 * the subclass's input and output streams in readers and writers. A read-only flag is what
 * subclasses test before writing. The remaining defaults mean "no hierarchy": no parent, no
 * children, not a directory, nothing to list. Length and random access are derived by reading the
 * whole input stream into memory. Path, full name, typed name and string form all fall back to
 * getName unless a subclass overrides getPath.
 */
package de.obvara.tools.locator;

import de.obvara.tools.file.PathTools;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

/**
 * The common base of the locators here: charset, read only flag and the
 * defaults for resources without hierarchy.
 */
abstract class CommonLocator implements ILocator {

	private String charset;

	private boolean readOnly;

	/**
	 * Writing methods in subclasses call this first; once setReadOnly has been called it fails
	 * with an IOException naming the path.
	 */
	protected void checkWritable() throws IOException {
		if (isReadOnly()) {
			throw new IOException("'" + getPath() + "' is read only");
		}
	}

	public void delete() throws IOException {
		throw new IOException("'" + getPath() + "' can not be deleted");
	}

	/**
	 * The charset name for reader and writer, <code>null</code> for the
	 * platform default.
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * The stored name is resolved on every call, so an unknown charset name only fails here, when
	 * a reader or writer is built.
	 */
	protected Charset getCharsetOrDefault() {
		return charset == null ? Charset.defaultCharset() : Charset.forName(charset);
	}

	public ILocator getChild(String name) {
		return null;
	}

	public String getFullName() {
		return getPath();
	}

	/**
	 * A missing resource gives -1; otherwise the bytes are counted by reading the whole input
	 * stream into an array, e.g. a 3-byte resource gives 3.
	 */
	public long getLength() throws IOException {
		if (!exists()) {
			return -1;
		}
		return StreamTools.toByteArray(getInputStream()).length;
	}

	public ILocator getParent() {
		return null;
	}

	public String getPath() {
		return getName();
	}

	public IRandomAccess getRandomAccess() throws IOException {
		// Works on the bytes read at the time of this call, so data written afterwards is not seen
		// through it.
		return new RandomAccessByteArray(StreamTools.toByteArray(getInputStream()), true);
	}

	public Reader getReader() throws IOException {
		return new InputStreamReader(getInputStream(), getCharsetOrDefault());
	}

	public String getType() {
		String name = getName();
		// A null name gives "" so the extension lookup never receives null.
		return name == null ? "" : PathTools.getExtension(name);
	}

	public String getTypedName() {
		return getName();
	}

	public Writer getWriter() throws IOException {
		// The stream is requested before the charset is resolved, so a subclass that refuses
		// writing fails before any writer is built.
		OutputStream os = getOutputStream();
		return new OutputStreamWriter(os, getCharsetOrDefault());
	}

	public boolean isDirectory() {
		return false;
	}

	public boolean isOutOfSynch() {
		return false;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		return new ILocator[0];
	}

	public void rename(String newName) throws IOException {
		throw new IOException("'" + getPath() + "' can not be renamed");
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setReadOnly() {
		readOnly = true;
	}

	public void synch() {
		// nothing changes outside
	}

	/**
	 * A relative URI made of the path, for locators without a real address.
	 */
	public URI toURI() {
		try {
			// The path becomes the URI's path component and is quoted by the constructor, e.g. "my
			// file.txt" turns into "my%20file.txt"; the checked exception is wrapped because toURI
			// declares none.
			return new URI(null, null, getPath(), null);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// String.valueOf renders a null path as "null" instead of returning null.
		return String.valueOf(getPath());
	}

	protected static InputStream checkFound(InputStream is, String name) throws IOException {
		// Lets subclasses report a null stream as FileNotFoundException carrying the given name,
		// so callers get an exception rather than null.
		if (is == null) {
			throw new java.io.FileNotFoundException(name);
		}
		return is;
	}

}
