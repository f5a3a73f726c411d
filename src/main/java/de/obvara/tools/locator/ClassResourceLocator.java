/*
 * Resolves a resource through Class.getResource, which reads a name with a leading "/" as absolute
 * and any other as relative to the class's package. Unlike ClassLoaderResourceLocator, the name is
 * kept exactly as given, and every lookup is made anew on each call. Parent and child are formed
 * by "/" segments, and the name and file path helpers of ClassLoaderResourceLocator are reused.
 * Writing fails with an IOException.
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
 * A read only locator for a resource found through a class: a name with
 * leading "/" is absolute, else relative to the class's package.
 */
public class ClassResourceLocator extends CommonLocator {

	private final Class<?> clazz;

	private final String name;

	public ClassResourceLocator(Class<?> clazz, String name) {
		this.clazz = clazz;
		this.name = name;
	}

	public boolean exists() {
		return getURL() != null;
	}

	@Override
	public ILocator getChild(String childName) {
		// Example: "/" with child "x" gives "/x", and "a" gives "a/x".
		String prefix = name.endsWith("/") ? name : name + "/";
		return new ClassResourceLocator(clazz, prefix + childName);
	}

	public InputStream getInputStream() throws IOException {
		return checkFound(clazz.getResourceAsStream(name), name);
	}

	public String getName() {
		return ClassLoaderResourceLocator.lastSegment(name);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("class resource '" + name + "' is read only");
	}

	@Override
	public ILocator getParent() {
		int index = name.lastIndexOf('/');
		// A relative name without "/" such as "a.txt" has no parent here, as the package itself is
		// not named; "/" is the top of absolute names.
		if (index < 0 || name.equals("/")) {
			return null;
		}
		// Example: "/a" has parent "/", and "/a/b" has parent "/a".
		return new ClassResourceLocator(clazz, index == 0 ? "/" : name.substring(0, index));
	}

	/**
	 * The file system path if the resource is a file, else the resource name.
	 */
	@Override
	public String getPath() {
		String filePath = ClassLoaderResourceLocator.filePath(getURL());
		return filePath == null ? name : filePath;
	}

	public URL getURL() {
		return clazz.getResource(name);
	}

	@Override
	public boolean isDirectory() {
		String filePath = ClassLoaderResourceLocator.filePath(getURL());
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
			return super.toURI();
		}
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return super.toURI();
		}
	}

}
