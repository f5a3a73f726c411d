package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * A prepared call of a processor: the factory to create it with and the arguments to pass. The
 * host's properties pages edit such calls.
 */
public class ProcessorCall {

	private final IArgs processorFactoryArgs;

	private final IFactory processorFactory;

	public ProcessorCall(IArgs processorFactoryArgs, IFactory processorFactory) {
		this.processorFactoryArgs = processorFactoryArgs;
		this.processorFactory = processorFactory;
	}

	public IFactory getProcessorFactory() {
		return processorFactory;
	}

	public IArgs getProcessorFactoryArgs() {
		return processorFactoryArgs;
	}
}
