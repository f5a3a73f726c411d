/*
 * Exposes an IAction as a method handler and as a presentation source. invoke wraps the receiver
 * and arguments into one functor call and checks the action's enablement with it. Only an enabled
 * action is performed, and its failures become MethodExceptions. Label, tip, description and icon
 * name come straight from the action.
 */
package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;

/**
 * Calls an {@link IAction} as a method (for example a widget's select callback). The action is
 * performed only while enabled; a disabled action gives null. Its presentation is this
 * handler's.
 */
public class ActionMethodHandler implements IMethodHandler, IPresentationSupport {

	static public ActionMethodHandler create(IAction action) {
		return new ActionMethodHandler(action);
	}

	private final IAction action;

	protected ActionMethodHandler(IAction action) {
		super();
		// Rejecting null here means every delegating method below can rely on a non-null action.
		if (action == null) {
			throw new IllegalArgumentException("action must not be null");
		}
		this.action = action;
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public String getDescription() {
		return action.getDescription();
	}

	@Override
	public String getIconName() {
		return action.getIconName();
	}

	@Override
	public String getLabel() {
		return action.getLabel();
	}

	@Override
	public String getTip() {
		return action.getTip();
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		// The same call object serves both the enablement check and perform, so both see the same
		// receiver and arguments.
		IFunctorCall call = new FunctorCall(receiver, args);
		if (!action.isEnabled(call)) {
			// A disabled action returns null, which a caller cannot tell apart from an action
			// whose result is null.
			return null;
		}
		try {
			return action.perform(call);
		} catch (FunctorInvocationException e) {
			// The message names the action's id, and the original failure is kept as the cause.
			throw new MethodException("action '" + action.getId() + "' failed", e);
		}
	}

	@Override
	public String toString() {
		return "handler of " + action;
	}
}
