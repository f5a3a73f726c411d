package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

/**
 * The location of a resource (file, class path resource, bytes in memory...)
 * with access to its data.
 */
public interface ILocator {

	/**
	 * Delete the resource.
	 */
	public void delete() throws IOException;

	/**
	 * <code>true</code> if the resource exists (can be read).
	 */
	public boolean exists();

	/**
	 * The locator for the child <code>name</code> of this (a directory); it
	 * need not exist. <code>null</code> if this locator has no children.
	 */
	public ILocator getChild(String name);

	/**
	 * The full name, for a file the absolute path.
	 */
	public String getFullName();

	public InputStream getInputStream() throws IOException;

	/**
	 * The number of bytes, -1 if unknown.
	 */
	public long getLength() throws IOException;

	/**
	 * The local name, including the extension ("report.pdf").
	 */
	public String getName();

	public OutputStream getOutputStream() throws IOException;

	/**
	 * The locator of the containing directory, or <code>null</code>.
	 */
	public ILocator getParent();

	/**
	 * The path, for a file the file system path.
	 */
	public String getPath();

	public IRandomAccess getRandomAccess() throws IOException;

	/**
	 * A reader decoding the data with the locator's charset.
	 */
	public Reader getReader() throws IOException;

	/**
	 * The type (the extension without dot), or "" if none.
	 */
	public String getType();

	/**
	 * The local name with its type ("report.pdf").
	 */
	public String getTypedName();

	/**
	 * A writer encoding with the locator's charset.
	 */
	public Writer getWriter() throws IOException;

	public boolean isDirectory();

	/**
	 * <code>true</code> if the resource was changed outside since the last
	 * {@link #synch()}.
	 */
	public boolean isOutOfSynch();

	public boolean isReadOnly();

	/**
	 * The children accepted by <code>filter</code> (all if <code>null</code>).
	 */
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException;

	/**
	 * Give the resource a new local name.
	 */
	public void rename(String newName) throws IOException;

	/**
	 * Forbid writing from now on.
	 */
	public void setReadOnly();

	/**
	 * Take the current state of the resource as the known one.
	 */
	public void synch();

	public URI toURI();

}
