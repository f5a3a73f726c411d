package de.obvara.tools.range;

import de.obvara.tools.functor.IArgs;

/**
 * An {@link IRangeContext} whose names and values are given as arguments.
 */
public class LiteralRangeContext implements IRangeContext {

	private final IArgs args;

	public LiteralRangeContext(IArgs args) {
		super();
		this.args = args;
	}

	@Override
	public Object getValue(String name) {
		return args == null ? null : args.get(name);
	}

	@Override
	public String toString() {
		return "range context " + args;
	}
}
