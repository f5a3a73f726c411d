package de.obvara.tools.locator;

import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IClassLoaderSupport;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Helpers for {@link ILocator}s.
 */
public class LocatorTools {

	/**
	 * The separator of several names in one string.
	 */
	public static final String LOCATOR_SEPARATOR = ";";

	/**
	 * The argument with a locator's content (bytes or Base64).
	 */
	public static final String ARG_CONTENT = "content";

	/**
	 * The argument with a locator's name.
	 */
	public static final String ARG_NAME = "name";

	/**
	 * Copy the data of <code>source</code> to <code>target</code>.
	 */
	public static void copy(ILocator source, ILocator target) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = source.getInputStream();
			os = target.getOutputStream();
			StreamTools.copy(is, os);
		} finally {
			StreamTools.close(is);
			StreamTools.close(os);
		}
	}

	/**
	 * A locator for <code>value</code>: an {@link ILocator} as it is, a
	 * string through <code>factory</code> (the shared {@link LocatorFactory}
	 * if <code>null</code>), a {@link File}, {@link Path}, {@link URI} or file
	 * {@link URL}, arguments (see {@link #createLocatorFromArgs}); <code>null</code>
	 * gives <code>defaultValue</code>.
	 */
	public static ILocator createLocator(Object value, ILocatorFactory factory,
			ILocator defaultValue) throws IOException {
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof ILocator) {
			return (ILocator) value;
		}
		if (value instanceof ILocatorSupport) {
			return ((ILocatorSupport) value).getLocator();
		}
		if (value instanceof String) {
			ILocatorFactory tempFactory = factory == null ? LocatorFactory.get() : factory;
			return tempFactory.createLocator((String) value);
		}
		if (value instanceof IArgs || value instanceof Map) {
			return createLocatorFromArgs(value, factory, defaultValue);
		}
		if (value instanceof File) {
			return new FileLocator((File) value);
		}
		if (value instanceof Path) {
			return new FileLocator(((Path) value).toFile());
		}
		try {
			if (value instanceof URI && "file".equals(((URI) value).getScheme())) {
				return new FileLocator(new File((URI) value));
			}
			if (value instanceof URL && "file".equals(((URL) value).getProtocol())) {
				return new FileLocator(new File(((URL) value).toURI()));
			}
		} catch (Exception e) {
			throw new IOException("can't create locator for '" + value + "'", e);
		}
		throw new IOException("can't create locator for " + value.getClass().getName()
				+ " '" + value + "'");
	}

	/**
	 * A locator described by arguments: "content" (bytes, or a Base64 string)
	 * with "name" gives a {@link ByteArrayLocator}; "name" alone is resolved
	 * like a string.
	 */
	private static ILocator createLocatorFromArgs(Object args, ILocatorFactory factory,
			ILocator defaultValue) throws IOException {
		Object content = args instanceof IArgs ? ((IArgs) args).get(ARG_CONTENT)
				: ((Map<?, ?>) args).get(ARG_CONTENT);
		Object name = args instanceof IArgs ? ((IArgs) args).get(ARG_NAME)
				: ((Map<?, ?>) args).get(ARG_NAME);
		String tempName = name == null ? null : String.valueOf(name);
		if (content instanceof byte[]) {
			return new ByteArrayLocator((byte[]) content, tempName);
		}
		if (content != null) {
			try {
				return new ByteArrayLocator(Base64.getDecoder().decode(
						String.valueOf(content).replaceAll("\\s", "")),
						tempName);
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid Base64 content for '" + tempName + "'", e);
			}
		}
		if (tempName != null) {
			return createLocator(tempName, factory, defaultValue);
		}
		throw new IOException("can't create locator for '" + args + "'");
	}

	/**
	 * The locators for the names in <code>value</code>, separated by ";".
	 */
	public static ILocator[] createLocators(String value, ILocatorFactory factory)
			throws IOException {
		List<ILocator> result = new ArrayList<>();
		for (String name : value.split(LOCATOR_SEPARATOR)) {
			String tempName = name.trim();
			if (!tempName.isEmpty()) {
				result.add(createLocator(tempName, factory, null));
			}
		}
		return result.toArray(new ILocator[result.size()]);
	}

	/**
	 * A factory that resolves "classpath:" names with the class loader of
	 * <code>support</code> and any other name through the shared
	 * {@link LocatorFactory}.
	 */
	public static ILocatorFactory createLookupFactory(final IClassLoaderSupport support) {
		return new ILocatorFactory() {
			public ILocator createLocator(String name) throws IOException {
				if (name != null && name.startsWith(BasicLocatorFactory.PREFIX_CLASSPATH)) {
					return new ClassLoaderResourceLocator(support.getClassLoader(),
							name.substring(BasicLocatorFactory.PREFIX_CLASSPATH.length()));
				}
				return LocatorFactory.get().createLocator(name);
			}
		};
	}

	/**
	 * The local name without its (last) extension.
	 */
	public static String getBaseName(ILocator locator) {
		return PathTools.getBaseName(locator.getName());
	}

	/**
	 * All bytes of the locator.
	 */
	public static byte[] getBytes(ILocator locator) throws IOException {
		return StreamTools.toByteArray(locator.getInputStream());
	}

	/**
	 * The extension of the local name, "" if none.
	 */
	public static String getExtension(ILocator locator) {
		return PathTools.getExtension(locator.getName());
	}

	/**
	 * The content read with the locator's reader (its charset).
	 */
	public static String getString(ILocator locator) throws IOException {
		Reader reader = locator.getReader();
		try {
			StringWriter writer = new StringWriter();
			reader.transferTo(writer);
			return writer.toString();
		} finally {
			StreamTools.close(reader);
		}
	}

	/**
	 * <code>locator</code> if it does not exist yet, else the first sibling
	 * "base-1.ext", "base-2.ext"... that does not exist.
	 */
	public static ILocator makeUnique(ILocator locator) {
		if (!locator.exists()) {
			return locator;
		}
		ILocator parent = locator.getParent();
		if (parent == null) {
			return locator;
		}
		String baseName = getBaseName(locator);
		String extension = getExtension(locator);
		for (int i = 1;; i++) {
			String name = baseName + "-" + i
					+ (extension.isEmpty() ? "" : "." + extension);
			ILocator candidate = parent.getChild(name);
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}

	private LocatorTools() {
	}

}
