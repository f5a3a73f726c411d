package de.obvara.tools.expression;

import jakarta.annotation.PostConstruct;

/**
 * Defines the namespace <code>name</code> of the global expressions, resolved by
 * <code>resolver</code>. A definition for {@link Mode#UNTRUSTED} (the default) is seen by the
 * evaluators of both modes, one for {@link Mode#TRUSTED} by the trusted evaluator only.
 * <p>
 * The definition adds itself to the {@link MutableResolver}s of {@link ExpressionEvaluator}
 * when it is initialized (as bean) or by {@link #register()}; install the evaluators first.
 */
public class ExpressionDefinition {

	final private Mode mode;

	final private String name;

	final private IStringEvaluator resolver;

	public ExpressionDefinition(String name, IStringEvaluator resolver) {
		this(name, resolver, Mode.UNTRUSTED);
	}

	public ExpressionDefinition(String name, IStringEvaluator resolver, Mode mode) {
		super();
		this.name = name;
		this.resolver = resolver;
		this.mode = mode;
	}

	/**
	 * Adds the namespace to the global expression evaluators of its mode.
	 *
	 * @throws IllegalStateException
	 *             if an evaluator is no {@link MutableResolver}.
	 */
	@PostConstruct
	public void register() {
		register(Mode.TRUSTED);
		if (mode == Mode.UNTRUSTED) {
			register(Mode.UNTRUSTED);
		}
	}

	protected void register(Mode target) {
		IStringEvaluator evaluator = ExpressionEvaluator.get(target);
		if (!(evaluator instanceof MutableResolver)) {
			throw new IllegalStateException("expression '" + name + "': the " + target //$NON-NLS-1$ //$NON-NLS-2$
					+ " evaluator can't be extended"); //$NON-NLS-1$
		}
		((MutableResolver) evaluator).put(name, resolver);
	}
}
