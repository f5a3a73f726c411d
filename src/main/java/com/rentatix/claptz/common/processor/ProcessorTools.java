package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;

/**
 * The claptz host's processor calls, on top of {@link de.obvara.processor.model.ProcessorTools}.
 */
public class ProcessorTools {

	/**
	 * The processor factory registered under the id (or created from the class name it is).
	 */
	static public IFactory lookupProcessorFactory(String id) {
		return Outlet.get().lookupFactory(id);
	}

	/**
	 * Creates the processor of the factory with the id, runs it with the args and returns its
	 * result.
	 */
	static public Object process(String processorFactoryId, IArgs args) throws FunctorException {
		return de.obvara.processor.model.ProcessorTools.perform(processorFactoryId, args);
	}

	private ProcessorTools() {
	}
}
