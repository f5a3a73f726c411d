package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.variable.Variable;
import de.obvara.tools.variable.VariableNamespace;

/**
 * Resolves expressions of the "variables" namespace: "<i>namespace</i>.<i>name</i>" is the
 * variable <i>name</i> of the registered {@link VariableNamespace}. Its value is the one stored
 * in the namespace's preferences node and scope, else the declared value of the
 * {@link Variable}. Tags in the value are evaluated by the {@link Mode#UNTRUSTED} template
 * evaluator (values may be set by users), nested at most {@value #MAX_DEPTH} deep.
 */
public class VariableNamespacesResolver implements IStringEvaluator {

	static public final int MAX_DEPTH = 8;

	static private final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	public VariableNamespacesResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		String id = expression == null ? "" : StringEvaluatorTools.head(expression); //$NON-NLS-1$
		String name = expression == null ? "" : StringEvaluatorTools.tail(expression); //$NON-NLS-1$
		VariableNamespace namespace = VariableNamespace.lookup(id);
		if (namespace == null) {
			throw new EvaluationException("no variable namespace '" + id + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (name.isEmpty()) {
			throw new EvaluationException("no variable name in '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String value = getStoredValue(namespace, name);
		if (value == null) {
			Variable variable = namespace.getVariable(name);
			if (variable == null) {
				throw new EvaluationException("no variable '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			value = variable.getValue();
		}
		if (value == null || !value.contains(TaggedStringEvaluator.TAG_START)) {
			return value;
		}
		int[] depth = DEPTH.get();
		if (depth[0] >= MAX_DEPTH) {
			throw new EvaluationException("variables nested too deep at '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		depth[0]++;
		try {
			return TemplateEvaluator.get(Mode.UNTRUSTED).evaluate(value, args);
		} finally {
			depth[0]--;
		}
	}

	protected String getStoredValue(VariableNamespace namespace, String name) {
		if (namespace.getPreferencesName() == null) {
			return null;
		}
		try {
			var node = PreferencesFactory.get().getRoot().node(namespace.getPreferencesName());
			if (namespace.getPreferencesScope() != null) {
				node = node.restrict(namespace.getPreferencesScope());
			}
			return node.get(name);
		} catch (RuntimeException e) {
			// no preferences available: the declared value counts
			return null;
		}
	}
}
