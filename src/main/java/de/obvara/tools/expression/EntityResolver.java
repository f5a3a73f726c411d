package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.util.Map;

/**
 * Resolves expressions of the "entity" namespace to characters that are awkward to write in a
 * template: the named entities of XML and HTML ("amp", "lt", "gt", "quot", "apos", "nbsp"),
 * "dollar", "lbrace", "rbrace", "colon", "tab", "nl" (also "lf"), "cr", and character
 * references "#123" or "#x7B".
 */
public class EntityResolver implements IStringEvaluator {

	static private final Map<String, String> ENTITIES = Map.ofEntries( //
			Map.entry("amp", "&"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("lt", "<"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("gt", ">"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("quot", "\""), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("apos", "'"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("nbsp", "\u00a0"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("dollar", "$"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("lbrace", "{"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("rbrace", "}"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("colon", ":"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("tab", "\t"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("nl", "\n"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("lf", "\n"), //$NON-NLS-1$ //$NON-NLS-2$
			Map.entry("cr", "\r")); //$NON-NLS-1$ //$NON-NLS-2$

	public EntityResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		String name = expression == null ? "" : expression.trim(); //$NON-NLS-1$
		String result = ENTITIES.get(name);
		if (result != null) {
			return result;
		}
		if (name.startsWith("#") && name.length() > 1) { //$NON-NLS-1$
			try {
				int codePoint = name.startsWith("#x") || name.startsWith("#X") //$NON-NLS-1$ //$NON-NLS-2$
						? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				return new String(Character.toChars(codePoint));
			} catch (IllegalArgumentException e) {
				throw new EvaluationException("invalid character reference '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		throw new EvaluationException("unknown entity '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
