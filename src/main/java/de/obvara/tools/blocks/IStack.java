package de.obvara.tools.blocks;

import de.obvara.tools.function.Throwing;

/**
 * The undo actions of the blocks that have run, undone last first.
 */
public interface IStack {

	public boolean isEmpty();

	public void push(Throwing.Specific.Consumer<IScope, ? extends Exception> undo);

	/**
	 * Runs and removes every pushed undo action, the last pushed first. Every action runs even if
	 * one fails; the first failure is thrown afterwards (unchecked).
	 */
	public void unwind(IScope scope);

}
