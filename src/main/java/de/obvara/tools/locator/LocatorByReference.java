/*
 * Forwards every ILocator call to the locator that the support object returns at that moment, so
 * the target can change between calls while callers keep this same object. Nothing is cached: each
 * method asks support.getLocator() anew. Only exists and toString cope with a null current
 * locator; every other call needs one to be present.
 */
package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;

/**
 * A locator that stands for the current locator of an
 * {@link ILocatorSupport}; every call is passed on to it.
 */
public class LocatorByReference implements ILocator {

	/**
	 * Queried on every call, so its current locator decides where each call goes.
	 */
	private final ILocatorSupport support;

	public LocatorByReference(ILocatorSupport support) {
		this.support = support;
	}

	public void delete() throws IOException {
		getLocator().delete();
	}

	public boolean exists() {
		// Fetched once into a local so the null test and exists() see the same locator even if the
		// support switches in between.
		ILocator locator = getLocator();
		return locator != null && locator.exists();
	}

	public ILocator getChild(String name) {
		return getLocator().getChild(name);
	}

	public String getFullName() {
		return getLocator().getFullName();
	}

	public InputStream getInputStream() throws IOException {
		return getLocator().getInputStream();
	}

	public long getLength() throws IOException {
		return getLocator().getLength();
	}

	/**
	 * The locator referenced now.
	 */
	public ILocator getLocator() {
		// No caching, so two calls may return different locators.
		return support.getLocator();
	}

	public String getName() {
		return getLocator().getName();
	}

	public OutputStream getOutputStream() throws IOException {
		return getLocator().getOutputStream();
	}

	public ILocator getParent() {
		return getLocator().getParent();
	}

	public String getPath() {
		return getLocator().getPath();
	}

	public IRandomAccess getRandomAccess() throws IOException {
		return getLocator().getRandomAccess();
	}

	public Reader getReader() throws IOException {
		return getLocator().getReader();
	}

	public String getType() {
		return getLocator().getType();
	}

	public String getTypedName() {
		return getLocator().getTypedName();
	}

	public Writer getWriter() throws IOException {
		return getLocator().getWriter();
	}

	public boolean isDirectory() {
		return getLocator().isDirectory();
	}

	public boolean isOutOfSynch() {
		return getLocator().isOutOfSynch();
	}

	public boolean isReadOnly() {
		return getLocator().isReadOnly();
	}

	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		return getLocator().listLocators(filter);
	}

	public void rename(String newName) throws IOException {
		// Renames only the current target; if the support later switches locators, the following
		// calls reach another resource.
		getLocator().rename(newName);
	}

	public void setReadOnly() {
		// Marks only the current target; a locator that becomes current later is not read only.
		getLocator().setReadOnly();
	}

	public void synch() {
		// Synchs only the current target, so isOutOfSynch after a switch compares against that
		// other locator's state.
		getLocator().synch();
	}

	public URI toURI() {
		return getLocator().toURI();
	}

	@Override
	public String toString() {
		// String.valueOf prints "null" when there is no current locator.
		return String.valueOf(getLocator());
	}

}
