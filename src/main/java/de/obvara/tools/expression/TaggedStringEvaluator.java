package de.obvara.tools.expression;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Evaluates texts with tags: each "${<i>expression</i>}" is replaced by the text of the value
 * its resolver gives for the expression; the result is always text.
 * <p>
 * Tag rules:
 * <ul>
 * <li>Tags may nest: "${variables.${args.namespace}.name}" evaluates the inner tag first.</li>
 * <li>A tag is unresolved if the resolver cannot evaluate it or, unless the evaluator is
 * lenient, gives null (a lenient evaluator shows null as ""). An unresolved tag fails the
 * evaluation if the evaluator is strict, else it stays unchanged in the text.</li>
 * <li>"${<i>expression</i>:<i>default</i>}" gives the default if the expression cannot be
 * evaluated or is null, "${<i>expression</i>:!<i>default</i>}" also if it is empty. The default
 * is literal text, optionally in double quotes ("${flow.label:!"-"}").</li>
 * <li>A resolver that answers a tag with the tag itself ("${<i>expression</i>}", see
 * {@link FilterResolver}) leaves it unchanged, default included.</li>
 * <li>A "${" without closing "}" is text.</li>
 * </ul>
 * {@link #decorate(IStringEvaluator...)} gives neither strict nor lenient evaluators,
 * {@link #decorateLenient(IStringEvaluator...)} lenient ones.
 */
public class TaggedStringEvaluator implements IStringEvaluator {

	static final String TAG_START = "${"; //$NON-NLS-1$

	static final String TAG_END = "}"; //$NON-NLS-1$

	/**
	 * An evaluator of tags by <code>resolvers</code>, tried in this order; unresolved tags
	 * (null values included) stay.
	 */
	static public TaggedStringEvaluator decorate(IStringEvaluator... resolvers) {
		return new TaggedStringEvaluator(chain(resolvers), false);
	}

	/**
	 * A lenient evaluator of tags by <code>resolvers</code>, tried in this order: null values
	 * give "", tags that cannot be evaluated stay.
	 */
	static public TaggedStringEvaluator decorateLenient(IStringEvaluator... resolvers) {
		return new TaggedStringEvaluator(chain(resolvers), false, true);
	}

	static protected IStringEvaluator chain(IStringEvaluator... resolvers) {
		return resolvers.length == 1 ? resolvers[0] : ScopedResolver.create(resolvers);
	}

	/**
	 * The index of the "}" closing the tag whose body starts at <code>start</code>, -1 if there
	 * is none. Nested tags and double quoted text are skipped.
	 */
	static protected int findEnd(String text, int start) {
		int depth = 0;
		boolean quoted = false;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '$' && text.startsWith(TAG_START, i)) {
				depth++;
				i++;
			} else if (c == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	/**
	 * The index of the ":" before the default in a tag body, -1 if there is none.
	 */
	static protected int findDefault(String body) {
		boolean quoted = false;
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (quoted) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == '$' && body.startsWith(TAG_START, i)) {
				// a nested tag is skipped up to its closing "}"
				i = findEnd(body, i + TAG_START.length());
				if (i < 0) {
					return -1;
				}
			} else if (c == ':') {
				return i;
			}
		}
		return -1;
	}

	static protected String unquote(String text) {
		String value = text.trim();
		if (value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < value.length() - 1; i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() - 1) {
				c = value.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	final private boolean lenient;

	final private IStringEvaluator resolver;

	private boolean strict;

	/**
	 * An evaluator that is not lenient.
	 *
	 * @param strict
	 *            whether an unresolved tag fails the evaluation (else it stays)
	 */
	public TaggedStringEvaluator(IStringEvaluator resolver, boolean strict) {
		this(resolver, strict, false);
	}

	protected TaggedStringEvaluator(IStringEvaluator resolver, boolean strict, boolean lenient) {
		super();
		this.resolver = resolver;
		this.strict = strict;
		this.lenient = lenient;
	}

	/**
	 * The text <code>template</code> with its tags evaluated; null for null.
	 */
	@Override
	public Object evaluate(String template, IArgs args) throws EvaluationException {
		if (template == null) {
			return null;
		}
		return expand(template, args == null ? Args.create() : args);
	}

	protected String expand(String text, IArgs args) throws EvaluationException {
		int start = text.indexOf(TAG_START);
		if (start < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder();
		int done = 0;
		while (start >= 0) {
			int end = findEnd(text, start + TAG_START.length());
			if (end < 0) {
				break;
			}
			sb.append(text, done, start);
			sb.append(expandTag(text.substring(start, end + 1), args));
			done = end + 1;
			start = text.indexOf(TAG_START, done);
		}
		sb.append(text, done, text.length());
		return sb.toString();
	}

	protected String expandTag(String tag, IArgs args) throws EvaluationException {
		String body = tag.substring(TAG_START.length(), tag.length() - TAG_END.length());
		String expression = body;
		String defaultSpec = null;
		int colon = findDefault(body);
		if (colon >= 0) {
			expression = body.substring(0, colon);
			defaultSpec = body.substring(colon + 1);
		}
		expression = expand(expression, args).trim();
		Object value;
		EvaluationException failure = null;
		try {
			value = resolver.evaluate(expression, args);
		} catch (EvaluationException e) {
			value = null;
			failure = e;
		}
		if (failure == null && (TAG_START + expression + TAG_END).equals(value)) {
			// the resolver keeps the tag for a later evaluation
			return tag;
		}
		if (defaultSpec != null) {
			boolean emptyToo = defaultSpec.startsWith("!"); //$NON-NLS-1$
			if (failure != null || value == null
					|| (emptyToo && StringEvaluatorTools.toText(value).isEmpty())) {
				return unquote(expand(emptyToo ? defaultSpec.substring(1) : defaultSpec, args));
			}
		}
		if (failure != null || (value == null && !lenient)) {
			if (strict) {
				throw new EvaluationException("can't evaluate '" + tag + "'" //$NON-NLS-1$ //$NON-NLS-2$
						+ (failure == null ? ": no value" : ": " + failure.getMessage()), failure); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return tag;
		}
		return StringEvaluatorTools.toText(value);
	}

	/**
	 * Whether an unresolved tag fails the evaluation (else it stays).
	 */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}
}
