/*
 * Runs a conformity rule script through the JSR-223 Groovy engine against a report model and turns
 * what the script leaves behind into one result. A script is given directly as a locator or looked
 * up by id through the ScriptResolver, which must be set before id lookups. Each evaluation gets a
 * fresh engine, context and bindings, but the Globals map is the same instance for every
 * evaluation by one checker, so scripts can pass values to later runs through it. After the script
 * runs, the result comes from the _result binding or the return value and is then unwrapped from a
 * Future or supplier.
 */
package de.obvara.cloudsuite.gears.conformity.groovy;

import de.obvara.cloudsuite.gears.conformity.ConformityCheckerException;
import de.obvara.cloudsuite.gears.conformity.IConformityChecker;
import de.obvara.cloudsuite.gears.conformity.ISVAReportModel;
import de.obvara.cloudsuite.gears.conformity.api.ConformityCheckerLogger;
import de.obvara.cloudsuite.gears.conformity.api.ConformityCheckerUtils;
import de.obvara.cloudsuite.gears.conformity.api.LibraryUtils;
import de.obvara.cloudsuite.gears.conformity.api.ModelUtils;
import de.obvara.cloudsuite.gears.conformity.scripts.ScriptResolver;
import de.obvara.security.report.etsi.ChangeLevel;
import de.obvara.security.report.etsi.StatusMainIndication;
import de.obvara.security.report.etsi.StatusSubIndication;
import de.obvara.tools.function.Throwing;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

public class GroovyConformityChecker implements IConformityChecker {

	/**
	 * Needed by check(String, ...) and passed on to Library; stays null until setScripts is
	 * called.
	 */
	private ScriptResolver scripts;

	private Map<String, Object> globals = new HashMap<>();

	@Override
	public Object check(ILocator script, IArgs args, ISVAReportModel model) throws ConformityCheckerException {
		try {
			return evaluate(script, args, model);
		} catch (IOException | ScriptException ex) {
			throw new ConformityCheckerException(ex);
		}
	}

	@Override
	public Object check(String id, IArgs args, ISVAReportModel model) throws ConformityCheckerException {
		ILocator script = scripts.lookupScript(id);
		// Null means no registry knew the id, reported here rather than as a failure later on a
		// null locator.
		if (script == null) {
			throw new ConformityCheckerException("Rule script with name '" + id + "' not available");
		}
		return check(script, args, model);
	}

	protected Object evaluate(ILocator script, IArgs args, ISVAReportModel model)
			throws ConformityCheckerException, IOException, ScriptException {
		ScriptEngineManager engineManager = new ScriptEngineManager();
		ScriptEngine engine = engineManager.getEngineByName("groovy");
		// getEngineByName returns null when no Groovy engine is on the classpath.
		if (engine == null) {
			throw new ConformityCheckerException("Error evaluating 'check' script. Groovy script engine not available");
		}
		ScriptContext context = new SimpleScriptContext();
		Bindings bindings = engine.createBindings();

		ModelUtils modelUtils = new ModelUtils(model, bindings);
		bindings.put("Globals", globals);
		bindings.put("Model", modelUtils);
		bindings.put("Utils", ConformityCheckerUtils.class);
		bindings.put("Library", new LibraryUtils(engine, context, getScripts()));
		bindings.put("Log", new ConformityCheckerLogger(script.getName()));
		bindings.put("ChangeLevel", ChangeLevel.class);
		bindings.put("StatusMainIndication", StatusMainIndication.class);
		bindings.put("StatusSubIndication", StatusSubIndication.class);
		bindings.put("args", args);
		// In ENGINE_SCOPE the script sees these as top-level variables, and its own assignments
		// such as _result land in the same bindings read below.
		context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

		Object evaluationResult = null;
		try (InputStream inputStream = script.getInputStream();) {
			try (Reader reader = new InputStreamReader(inputStream)) {
				evaluationResult = engine.eval(reader, context);
			}
		}

		// the script may set "_result" instead of returning a value to construct the result
		Object result = bindings.get("_result");
		// A non-null _result wins: a script that sets _result = true and then ends with false
		// yields true.
		if (result == null) {
			result = evaluationResult;
		}
		// a future can be used
		if (result instanceof Future) {
			try {
				// Blocks until the Future completes.
				result = ((Future) result).get();
			} catch (ExecutionException | InterruptedException e) {
				throw new ConformityCheckerException("Error building result: " + e.getMessage(), e);
			}
		}
		// Checked after the Future, so a Future that completes with a supplier is unwrapped twice,
		// while a supplier that returns a Future is not awaited.
		if (result instanceof Throwing.Supplier) {
			try {
				result = ((Throwing.Supplier) result).get();
			} catch (Throwable e) {
				throw new ConformityCheckerException("Error building result: " + e.getMessage(), e);
			}
		}
		return result;
	}

	public ScriptResolver getScripts() {
		return scripts;
	}

	/**
	 * The central {@link ScriptResolver} instance.
	 * 
	 * @param scripts
	 */
	public void setScripts(ScriptResolver scripts) {
		this.scripts = scripts;
	}
}
