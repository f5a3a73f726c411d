package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.EnumMap;
import java.util.Map;

/**
 * The global template evaluators (texts with "${...}" tags, see
 * {@link TaggedStringEvaluator}), one per {@link Mode}. Until one is installed with
 * {@link #set(Mode, IStringEvaluator)}, a mode's template evaluator is a lenient
 * {@link TaggedStringEvaluator} over the {@link ExpressionEvaluator} of that mode.
 */
public class TemplateEvaluator {

	static private final Map<Mode, IStringEvaluator> EVALUATORS = new EnumMap<>(Mode.class);

	/**
	 * <code>template</code> evaluated by the {@link Mode#TRUSTED} template evaluator with
	 * <code>args</code>; the template itself if it cannot be evaluated.
	 */
	static public String evaluateString(String template, IArgs args) {
		try {
			Object result = get().evaluate(template, args);
			return result == null ? null : StringEvaluatorTools.toText(result);
		} catch (EvaluationException e) {
			return template;
		}
	}

	/**
	 * The template evaluator for {@link Mode#TRUSTED}.
	 */
	static public IStringEvaluator get() {
		return get(Mode.TRUSTED);
	}

	static public synchronized IStringEvaluator get(Mode mode) {
		IStringEvaluator result = EVALUATORS.get(mode);
		if (result == null) {
			return TaggedStringEvaluator.decorateLenient(ExpressionEvaluator.get(mode));
		}
		return result;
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

	private TemplateEvaluator() {
	}
}
