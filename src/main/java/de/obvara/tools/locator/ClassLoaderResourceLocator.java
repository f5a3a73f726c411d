/*
 * Looks up a resource name through a class loader on every call rather than keeping a URL, so
 * exists, getPath, isDirectory and toURI reflect the loader at the time of the call. The name is
 * stored without leading slashes, and getParent and getChild walk it by "/" segments down to the
 * empty root. Writing fails with an IOException. The static helpers filePath and lastSegment are
 * also used by ClassResourceLocator.
 */
package de.obvara.tools.locator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A read only locator for a resource of a class loader ("a/b/c.txt").
 */
public class ClassLoaderResourceLocator extends CommonLocator {

	/**
	 * The file system path of a "file:" resource, else <code>null</code>.
	 */
	static String filePath(URL url) {
		// Only "file:" URLs map to a file system path; a resource inside a jar gives null here, so
		// getPath falls back to the resource name and isDirectory returns false.
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).getPath();
			} catch (URISyntaxException | IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	static String lastSegment(String path) {
		String tempPath = path;
		// Trailing slashes are cut first, so "a/b/" gives "b"; a lone "/" is kept and yields the
		// empty name.
		while (tempPath.endsWith("/") && tempPath.length() > 1) {
			tempPath = tempPath.substring(0, tempPath.length() - 1);
		}
		return tempPath.substring(tempPath.lastIndexOf('/') + 1);
	}

	private final ClassLoader classLoader;

	private final String path;

	public ClassLoaderResourceLocator(ClassLoader classLoader, String path) {
		this.classLoader = classLoader == null ? ClassLoader.getSystemClassLoader()
				: classLoader;
		// class loader resource names never start with "/"
		String tempPath = path;
		// Example: "//a/b" is stored as "a/b".
		while (tempPath.startsWith("/")) {
			tempPath = tempPath.substring(1);
		}
		this.path = tempPath;
	}

	public boolean exists() {
		return getURL() != null;
	}

	@Override
	public ILocator getChild(String name) {
		// At the root, "" with child "x" gives "x", not "/x", which the class loader would not
		// find.
		String prefix = path.isEmpty() || path.endsWith("/") ? path : path + "/";
		return new ClassLoaderResourceLocator(classLoader, prefix + name);
	}

	public InputStream getInputStream() throws IOException {
		return checkFound(classLoader.getResourceAsStream(path), path);
	}

	public String getName() {
		return lastSegment(path);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("class path resource '" + path + "' is read only");
	}

	@Override
	public ILocator getParent() {
		int index = path.lastIndexOf('/');
		if (index < 0) {
			// A top-level name such as "a" has the empty root as parent; the root itself has none.
			return path.isEmpty() ? null : new ClassLoaderResourceLocator(classLoader, "");
		}
		return new ClassLoaderResourceLocator(classLoader, path.substring(0, index));
	}

	/**
	 * The file system path if the resource is a file, else the resource name.
	 */
	@Override
	public String getPath() {
		String filePath = filePath(getURL());
		return filePath == null ? path : filePath;
	}

	public URL getURL() {
		return classLoader.getResource(path);
	}

	@Override
	public boolean isDirectory() {
		String filePath = filePath(getURL());
		return filePath != null && new File(filePath).isDirectory();
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	@Override
	public URI toURI() {
		URL url = getURL();
		if (url == null) {
			// An unfound resource, or a URL that is no valid URI, falls back to the inherited
			// toURI.
			return super.toURI();
		}
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return super.toURI();
		}
	}

}
