package de.obvara.tools.expression;

import de.obvara.tools.application.ApplicationResolver;
import de.obvara.tools.lang.Aliases;

import java.util.EnumMap;
import java.util.Map;

/**
 * The global expression evaluators, one per {@link Mode}. A program installs them with
 * {@link #set(Mode, IStringEvaluator)}; until then each mode has a default: a
 * {@link MutableResolver} over the args of the evaluation, the thread and activity context and
 * the namespaces "app", "counters", "entity", "identifiers", "nlsstr", "nlsmsg" and "time"; the
 * {@link Mode#TRUSTED} default adds "system" and "environment".
 */
public class ExpressionEvaluator {

	static private final Map<Mode, IStringEvaluator> EVALUATORS = new EnumMap<>(Mode.class);

	/**
	 * The evaluator for {@link Mode#TRUSTED}.
	 */
	static public IStringEvaluator get() {
		return get(Mode.TRUSTED);
	}

	static public synchronized IStringEvaluator get(Mode mode) {
		return EVALUATORS.computeIfAbsent(mode, ExpressionEvaluator::createDefault);
	}

	/**
	 * Installs <code>evaluator</code> for <code>mode</code>; null restores the default.
	 */
	static public synchronized void set(Mode mode, IStringEvaluator evaluator) {
		if (evaluator == null) {
			EVALUATORS.remove(mode);
		} else {
			EVALUATORS.put(mode, evaluator);
		}
	}

	static protected IStringEvaluator createDefault(Mode mode) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ExpressionEvaluator.class.getClassLoader();
		}
		ScopedResolver resolver = ScopedResolver.create(new DynamicArgsResolver(), new ThreadContextAwareResolver(),
				new ActivityContextAwareResolver());
		resolver.addResolver(MapResolver.createStrict() //
				.put("app", new ApplicationResolver()) //$NON-NLS-1$
				.put("counters", new CountersResolver()) //$NON-NLS-1$
				.put("entity", new EntityResolver()) //$NON-NLS-1$
				.put("identifiers", new IdentifiersResolver()) //$NON-NLS-1$
				.put("nlsstr", new NLSStringResolver(loader)) //$NON-NLS-1$
				.put("nlsmsg", new NLSMessageResolver(loader)) //$NON-NLS-1$
				.put("time", new TimeResolver())); //$NON-NLS-1$
		if (mode == Mode.TRUSTED) {
			resolver.addResolver(MapResolver.createStrict() //
					.put("system", new SystemResolver()) //$NON-NLS-1$
					.put("environment", new EnvironmentResolver())); //$NON-NLS-1$
		}
		return new MutableResolver(new AliasResolver(resolver, Aliases.get()::resolve));
	}

	private ExpressionEvaluator() {
	}
}
