package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorCall;

/**
 * The "checked" state of a check style {@link IAction} as a value read from a receiver: its
 * value is what {@link IAction#isChecked} answers for a call on that receiver without arguments.
 */
public class ActionCheckedFieldHandler {

	private final IAction action;

	public ActionCheckedFieldHandler(IAction action) {
		super();
		if (action == null) {
			throw new IllegalArgumentException("action must not be null");
		}
		this.action = action;
	}

	public IAction getAction() {
		return action;
	}

	public Boolean getValue(Object receiver) {
		return Boolean.valueOf(action.isChecked(new FunctorCall(receiver, null)));
	}

	@Override
	public String toString() {
		return "checked of " + action;
	}
}
