/*
 * Runs the processor whose id is the code exit's source, passing it the call's args through
 * ProcessorTools.perform. FunctorExceptions pass through unchanged, and any other exception is
 * wrapped in FunctorExecutionException.
 */
package de.obvara.processor.common;

import de.obvara.processor.model.ProcessorTools;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CommonCodeExitHandler;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctorCall;

public class ProcessorCodeExitHandler extends CommonCodeExitHandler {

	public ProcessorCodeExitHandler() {
		super();
	}

	public Object perform(CodeExit code, IFunctorCall callSpec)
			throws FunctorException {
		// The source is checked before it is used as the processor id.
		checkCodeExitSource(code);
		String id = code.getSource();
		IArgs args = callSpec.getArgs();
		try {
			return ProcessorTools.perform(id, args);
		} catch (FunctorException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}
}
