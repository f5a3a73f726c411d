/*
 * Loads script libraries into a shared script engine and context. A dotted library name becomes a
 * Groovy resource path, which is found on the class path or through the script resolver and then
 * evaluated in the given context.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.cloudsuite.gears.conformity.scripts.ScriptResolver;
import de.obvara.tools.locator.ClassLoaderResourceLocator;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.Reader;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

/**
 * Utility class for accessing libraries from a script file.
 *
 * @see ScriptResolver
 */
public class LibraryUtils {

	private ScriptEngine engine;
	private ScriptContext context;
	private ScriptResolver scripts;

	public LibraryUtils(ScriptEngine engine, ScriptContext context,
			ScriptResolver scripts) {
		this.engine = engine;
		this.context = context;
		this.scripts = scripts;
	}

	/**
	 * The class path is checked before the resolver, and whatever the resolver returns, null
	 * included, is passed back unchanged.
	 */
	public ILocator getResource(String name) {
		ILocator resource = new ClassLoaderResourceLocator(getClass()
				.getClassLoader(), name);
		if (resource.exists()) {
			return resource;
		}
		resource = scripts.lookupScript(name);
		return resource;
	}

	public void load(String name) throws IOException, ScriptException {
		// For example "util.dates" becomes "util/dates.groovy". If getResource returns null, load
		// throws an IOException naming both forms; the reader is closed after evaluation.
		String resourceName = name.replace('.', '/') + ".groovy";
		ILocator resource = getResource(resourceName);
		if (resource == null) {
			throw new IOException("Cannot find library '" + name + "' as '"
					+ resourceName + "'.");
		}
		try (Reader reader = resource.getReader()) {
			engine.eval(reader, context);
		}
	}
}
