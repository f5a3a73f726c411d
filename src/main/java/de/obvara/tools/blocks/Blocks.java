package de.obvara.tools.blocks;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.function.Throwing;

/**
 * Creates {@link IBlock}s from an action and an optional undo action.
 */
final public class Blocks {

	/**
	 * The base of the blocks made here: chaining and the try form.
	 */
	static abstract class CommonBlock implements IBlock {

		@Override
		public IBlock chain(IBlock next) {
			final IBlock first = this;
			return new CommonBlock() {
				@Override
				public Object run(IStack stack, IScope scope) throws Exception {
					first.run(stack, scope);
					return next.run(stack, scope);
				}
			};
		}

		@Override
		public Object runTry(IStack stack, IScope scope) {
			try {
				return run(stack, scope);
			} catch (Throwable e) {
				try {
					stack.unwind(scope);
				} catch (Throwable u) {
					e.addSuppressed(u);
				}
				if (e instanceof Error) {
					throw (Error) e;
				}
				throw ExceptionTools.wrap(e);
			}
		}

	}

	/**
	 * A block without undo action.
	 */
	public static IBlock create(Throwing.Function<IScope, ?> action) {
		return create(action, null);
	}

	/**
	 * A block whose <code>undo</code> is pushed once <code>action</code> has completed; an action
	 * that fails pushes nothing.
	 */
	public static <E extends Exception> IBlock create(Throwing.Function<IScope, ?> action,
			Throwing.Specific.Consumer<IScope, E> undo) {
		return new CommonBlock() {
			@Override
			public Object run(IStack stack, IScope scope) throws Exception {
				Object result = action.apply(scope);
				if (undo != null) {
					stack.push(undo);
				}
				return result;
			}
		};
	}

	private Blocks() {
	}

}
