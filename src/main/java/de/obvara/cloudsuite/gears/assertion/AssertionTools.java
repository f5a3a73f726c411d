package de.obvara.cloudsuite.gears.assertion;

import de.obvara.cloudsuite.flow.common.CommonFlow;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Runs the assertions of a flow: expressions in the flow configuration's variables under
 * "assertions.&lt;phase&gt;" (one expression or a list), evaluated (untrusted) with the given
 * args as context. An assertion holds if it evaluates to true (or "true"); one that does not
 * ends the flow with an {@link IllegalStateException}.
 */
public class AssertionTools {

	public static final String VAR_ASSERTIONS = "assertions";

	public static final String PHASE_BEFORE = "before";

	protected static List<Object> getAssertions(CommonFlow flow, String phase) {
		List<Object> result = new ArrayList<>();
		if (flow.getConfiguration() == null) {
			return result;
		}
		Object value = ArgTools.getPath(flow.getConfiguration().getVariables(), VAR_ASSERTIONS + "." + phase);
		if (value instanceof IArgs) {
			for (IArgs.IBinding binding : (IArgs) value) {
				result.add(binding.getValue());
			}
		} else if (value instanceof Collection) {
			result.addAll((Collection<?>) value);
		} else if (value != null) {
			result.add(value);
		}
		return result;
	}

	public static void runAssertions(CommonFlow flow, String phase, IArgs args) {
		IStringEvaluator evaluator = TemplateEvaluator.get(Mode.UNTRUSTED);
		for (Object assertion : getAssertions(flow, phase)) {
			Object result;
			try {
				result = evaluator.evaluate(String.valueOf(assertion), args);
			} catch (Exception e) {
				throw new IllegalStateException("assertion '" + assertion + "' cannot be evaluated", e);
			}
			if (!(Boolean.TRUE.equals(result) || "true".equals(result))) {
				throw new IllegalStateException("assertion '" + assertion + "' failed (" + phase + ")");
			}
		}
	}

	public static void runAssertionsBefore(CommonFlow flow, IArgs args) {
		runAssertions(flow, PHASE_BEFORE, args);
	}

	private AssertionTools() {
	}

}
