/*
 * Keeps undo actions in a deque used as a stack: push adds at the front and unwind polls from the
 * front, so the last one pushed runs first.
 */
package de.obvara.tools.blocks;

import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.function.Throwing;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The plain {@link IStack}.
 */
public class Stack implements IStack {

	private final Deque<Throwing.Specific.Consumer<IScope, ? extends Exception>> undos = new ArrayDeque<>();

	public Stack() {
	}

	@Override
	public synchronized boolean isEmpty() {
		return undos.isEmpty();
	}

	@Override
	public synchronized void push(Throwing.Specific.Consumer<IScope, ? extends Exception> undo) {
		undos.push(undo);
	}

	@Override
	public void unwind(IScope scope) {
		Throwable failure = null;
		while (true) {
			Throwing.Specific.Consumer<IScope, ? extends Exception> undo;
			// Each action is taken under the lock but run outside it, so an undo may push further
			// actions, and this loop then runs those too.
			synchronized (this) {
				undo = undos.poll();
			}
			if (undo == null) {
				break;
			}
			try {
				undo.accept(scope);
			} catch (Throwable e) {
				if (failure == null) {
					failure = e;
				} else {
					failure.addSuppressed(e);
				}
			}
		}
		if (failure instanceof Error) {
			throw (Error) failure;
		}
		if (failure != null) {
			throw ExceptionTools.wrap(failure);
		}
	}

}
