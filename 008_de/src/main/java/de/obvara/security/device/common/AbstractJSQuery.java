package de.obvara.security.device.common;

import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.logging.LogTools;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Abstract base implementation for functors based on javascript expressions.
 */
public abstract class AbstractJSQuery {

	private static final Logger Log = LogTools.getLogger(AbstractJSQuery.class);

	private static final ScriptEngineManager factory = new ScriptEngineManager();

	/**
	 * Each query owns its own engine, so bindings never cross between query instances. Within one
	 * instance, a name put by one call remains visible to later evaluations.
	 */
	private final ScriptEngine engine = factory
			.getEngineByName("JavaScript");

	private final String expr;

	protected AbstractJSQuery(String expr) {
		super();
		if (expr == null) {
			throw new IllegalArgumentException("expression cannot be null");
		}
		this.expr = expr;
	}

	/**
	 * 
	 * @param name
	 *            The name of the variable to inject the object under
	 * @param object
	 *            The object to query
	 * 
	 * @return true if the object matches the filter.
	 */
	protected boolean queryObject(String name, Object object) {
		// The binding is not removed after evaluation, so the engine keeps the last object put
		// under each name.
		engine.put(name, object);
		try {
			Object result = engine.eval(expr);
			// Any failure lands in the catch and yields false. This includes a script error, a
			// failed conversion, and a result that converts to null, since unboxing null at the if
			// throws.
			Boolean accepted = (Boolean) ConverterRegistry.get().convert(
					result, Boolean.class);
			if (accepted) {
				Log.log(Level.FINEST, "[" + object
						+ "] accepted for " + this);
			} else {
				Log.log(Level.FINEST, "[" + object
						+ "] rejected for " + this);
			}
			return accepted;
		} catch (Exception e) {
			Log.log(Level.FINEST, "[" + object
					+ "] evaluation failed for " + this, e);
		}
		return false;
	}

	@Override
	public String toString() {
		return expr;
	}
}
