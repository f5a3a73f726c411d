/*
 * Presents a repository item's stored content under the item's own identity. The name, URI, path,
 * full name, string form and content type come from the constructor arguments. Existence, streams,
 * length, listing, read-only state and synchronisation are passed straight to the target locator.
 * Renaming is the one operation refused outright.
 */
package de.obvara.cloudsuite.gears.repository.impl;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.mime.IMimeTypeSupport;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

/**
 * The locator of a repository item: the stored content, seen under the item's name and with the
 * item's handle as URI.
 */
public class RepositoryLocator implements ILocator, IMimeTypeSupport {

	private final ILocator target;

	private final URI uri;

	private final String name;

	private final String contentType;

	/**
	 * @param contentType
	 *            the content type the item was stored with, or null
	 */
	public RepositoryLocator(ILocator target, URI uri, String name, String contentType) {
		this.target = target;
		this.uri = uri;
		// A null name, as when the item's metadata holds none, falls back to the target's own
		// name.
		this.name = name == null ? target.getName() : name;
		this.contentType = contentType;
	}

	@Override
	public void delete() throws IOException {
		target.delete();
	}

	@Override
	public boolean exists() {
		return target.exists();
	}

	@Override
	public ILocator getChild(String childName) {
		return target.getChild(childName);
	}

	/**
	 * Both this and getPath answer the URI's path, not the storage path: an item at "a/b.txt" has
	 * the handle repo:/a/b.txt and answers "/a/b.txt".
	 */
	@Override
	public String getFullName() {
		return uri.getPath();
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return target.getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return target.getLength();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return target.getOutputStream();
	}

	/**
	 * Parent and children are the target's own locators, not wrapped here, so they carry the
	 * storage names and URIs rather than repository handles.
	 */
	@Override
	public ILocator getParent() {
		return target.getParent();
	}

	@Override
	public String getPath() {
		return uri.getPath();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return target.getRandomAccess();
	}

	@Override
	public Reader getReader() throws IOException {
		return target.getReader();
	}

	/**
	 * The stored content.
	 */
	public ILocator getTarget() {
		return target;
	}

	/**
	 * The text after the last dot of the item's name: "report.tar.gz" gives "gz", "README" gives
	 * "" and ".profile" gives "profile".
	 */
	@Override
	public String getType() {
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index + 1);
	}

	@Override
	public String getTypedName() {
		return name;
	}

	@Override
	public Writer getWriter() throws IOException {
		return target.getWriter();
	}

	@Override
	public boolean isDirectory() {
		return target.isDirectory();
	}

	@Override
	public boolean isOutOfSynch() {
		return target.isOutOfSynch();
	}

	@Override
	public boolean isReadOnly() {
		return target.isReadOnly();
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		return target.listLocators(filter);
	}

	/**
	 * Name and URI are fixed at construction, so a renamed target would no longer match them; the
	 * call always fails and leaves the target untouched.
	 */
	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("repository items can not be renamed");
	}

	@Override
	public void setReadOnly() {
		target.setReadOnly();
	}

	@Override
	public void synch() {
		target.synch();
	}

	@Override
	public URI toURI() {
		return uri;
	}

	@Override
	public String toString() {
		return uri.toString();
	}

}
