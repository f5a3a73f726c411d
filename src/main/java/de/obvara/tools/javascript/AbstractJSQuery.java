package de.obvara.tools.javascript;

import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.logging.LogTools;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Abstract base implementation for filters based on JavaScript expressions: the object to query
 * is put into the script under a name, and the expression's result, converted to a boolean,
 * decides.
 * <p>
 * The "JavaScript" script engine must be on the class path (the JDK has none since Java 15);
 * without it every query rejects its object.
 */
public abstract class AbstractJSQuery {

	private static final Logger Log = LogTools.getLogger(AbstractJSQuery.class);

	private static final ScriptEngineManager factory = new ScriptEngineManager();

	/**
	 * Each query owns its own engine, so bindings never cross between query instances.
	 */
	private final ScriptEngine engine = factory.getEngineByName("JavaScript"); //$NON-NLS-1$

	private final String expr;

	protected AbstractJSQuery(String expr) {
		super();
		if (expr == null) {
			throw new IllegalArgumentException("expression cannot be null"); //$NON-NLS-1$
		}
		this.expr = expr;
		if (engine == null) {
			Log.log(Level.WARNING, "no JavaScript engine available, query [" + expr + "] accepts nothing"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param name
	 *            The name of the variable to inject the object under
	 * @param object
	 *            The object to query
	 *
	 * @return true if the object matches the filter; false if not, or if the evaluation fails.
	 */
	protected boolean queryObject(String name, Object object) {
		if (engine == null) {
			return false;
		}
		try {
			engine.put(name, object);
			Object result = engine.eval(expr);
			Boolean accepted = ConverterRegistry.get().convert(result, Boolean.class);
			boolean ok = Boolean.TRUE.equals(accepted);
			Log.log(Level.FINEST, "[" + object + "] " + (ok ? "accepted" : "rejected") + " for " + this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return ok;
		} catch (Exception e) {
			Log.log(Level.FINEST, "[" + object + "] evaluation failed for " + this, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return false;
	}

	@Override
	public String toString() {
		return expr;
	}
}
