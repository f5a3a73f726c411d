package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Resolves expressions of the "counters" namespace: the expression names a counter of this
 * resolver, each evaluation gives its next value (1, 2, 3, ...).
 */
public class CountersResolver implements IStringEvaluator {

	final private Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

	public CountersResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || expression.isBlank()) {
			throw new EvaluationException("no counter name"); //$NON-NLS-1$
		}
		return counters.computeIfAbsent(expression.trim(), name -> new AtomicLong()).incrementAndGet();
	}
}
