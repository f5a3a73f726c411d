package de.obvara.cloudsuite.tools.common;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.function.Function;

/**
 * Transforms the arguments a caller passed to a flow with the "arguments" of the flow's
 * configuration. The configured values are templates, expanded (untrusted) with the caller's
 * arguments as context ("${args.x}"... as the template syntax allows), and then put over the
 * caller's arguments: the configuration wins. With <code>keepInput</code> false only the
 * configured arguments remain.
 */
public class ArgsTransformer implements Function<IArgs, IArgs> {

	public static final String VAR_ARGS = "args";

	private final IArgs template;

	private final boolean keepInput;

	private final IStringEvaluator evaluator;

	public ArgsTransformer(IArgs template, boolean keepInput) {
		this(template, keepInput, TemplateEvaluator.get(Mode.UNTRUSTED));
	}

	public ArgsTransformer(IArgs template, boolean keepInput, IStringEvaluator evaluator) {
		this.template = template;
		this.keepInput = keepInput;
		this.evaluator = evaluator;
	}

	/**
	 * A new args; <code>input</code> is not changed.
	 */
	@Override
	public IArgs apply(IArgs input) {
		IArgs result = (keepInput && input != null) ? input.copy() : Args.create();
		if (template == null) {
			return result;
		}
		IArgs expanded = template.copy();
		IArgs context = Args.create();
		context.put(VAR_ARGS, input == null ? Args.create() : input);
		expandDeep(expanded, context);
		ArgTools.putAllDeep(result, expanded);
		return result;
	}

	protected void expandDeep(IArgs args, IArgs context) {
		for (IArgs.IBinding binding : args) {
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				expandDeep((IArgs) value, context);
			} else if (value instanceof String && binding.getName() != null) {
				try {
					args.put(binding.getName(), evaluator.evaluate((String) value, context));
				} catch (Exception e) {
					throw new IllegalArgumentException("argument '" + binding.getName() + "' cannot be expanded: "
							+ e.getMessage(), e);
				}
			}
		}
	}

}
