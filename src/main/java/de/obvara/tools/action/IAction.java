package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A user command with an id, shown by its presentation, that can be enabled, may be a check
 * (toggle) item and is performed with a functor call.
 */
public interface IAction extends IFunctor<Object>, IPresentationSupport {

	public String getId();

	/**
	 * True if the action is shown as a check item; {@link #isChecked(IFunctorCall)} then tells
	 * its state.
	 */
	public boolean isCheckStyle();

	public boolean isChecked(IFunctorCall call);

	public boolean isEnabled(IFunctorCall call);

	@Override
	public Object perform(IFunctorCall call) throws FunctorInvocationException;
}
