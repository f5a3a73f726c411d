package de.obvara.tools.blocks;

/**
 * A step with an optional undo action, made by {@link Blocks}. Blocks chain into a sequence that
 * runs in order and is undone in reverse through an {@link IStack}.
 */
public interface IBlock {

	/**
	 * This block followed by <code>next</code>.
	 */
	public IBlock chain(IBlock next);

	/**
	 * Runs the block; each step that completes pushes its undo action onto <code>stack</code>.
	 * The result is that of the last step.
	 */
	public Object run(IStack stack, IScope scope) throws Exception;

	/**
	 * As {@link #run(IStack, IScope)}, but if a step fails, the steps done so far are undone at
	 * once and the failure is thrown (unchecked).
	 */
	public Object runTry(IStack stack, IScope scope);

}
