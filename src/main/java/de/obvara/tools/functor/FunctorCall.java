/*
 * Pairs the receiver and arguments handed to IFunctor.perform; the receiver is stored as given,
 * null included.
 */
package de.obvara.tools.functor;

/**
 * The plain {@link IFunctorCall}.
 */
public class FunctorCall implements IFunctorCall {

	private final IArgs args;

	private final Object receiver;

	public FunctorCall(Object receiver, IArgs args) {
		super();
		this.receiver = receiver;
		// A null args becomes a fresh Args.create() result, so getArgs does not hand back the null
		// that was passed.
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public Object getReceiver() {
		return receiver;
	}

	@Override
	public String toString() {
		return "call(" + receiver + ", " + args + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
