package de.obvara.tools.codeexit;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Base of the handlers that run code exits of one type.
 */
public abstract class CommonCodeExitHandler {

	protected CommonCodeExitHandler() {
		super();
	}

	/**
	 * Fail if code has no source.
	 */
	protected void checkCodeExitSource(CodeExit code) throws FunctorException {
		if (code == null || !code.isDefinedSource()) {
			throw new FunctorExecutionException(new IllegalArgumentException("code exit source missing")); //$NON-NLS-1$
		}
	}

	public abstract Object perform(CodeExit code, IFunctorCall callSpec) throws FunctorException;

}
