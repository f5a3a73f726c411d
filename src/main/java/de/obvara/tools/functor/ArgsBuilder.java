package de.obvara.tools.functor;

/**
 * Builds an {@link IArgs} in a fluent style: <code>new ArgsBuilder().put("a", 1).build()</code>.
 */
public class ArgsBuilder {

	private final IArgs args;

	public ArgsBuilder() {
		this.args = Args.create();
	}

	/**
	 * Start from a copy of <code>args</code>; the original stays unchanged.
	 */
	public ArgsBuilder(IArgs args) {
		this.args = args == null ? Args.create() : args.copy();
	}

	public IArgs build() {
		return args;
	}

	public ArgsBuilder put(String name, Object value) {
		args.put(name, value);
		return this;
	}
}
