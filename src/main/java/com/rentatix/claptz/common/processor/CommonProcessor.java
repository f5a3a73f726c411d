package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;

/**
 * Base of the claptz host's processors, the base library's
 * {@link de.obvara.processor.common.CommonProcessor} under the host's types.
 */
public abstract class CommonProcessor<R> extends de.obvara.processor.common.CommonProcessor<R> implements IProcessor<R> {

	public CommonProcessor(IProcessorFactory factory) {
		super((IFactory) factory);
	}
}
