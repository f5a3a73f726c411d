package de.obvara.processor.decorate;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.factory.IFactory;

/**
 * A processor that prepares (or checks) another processor, its base, before that one does its
 * work; a failing preprocessor stops the base.
 */
public abstract class CommonPreprocessor extends CommonProcessor<Object> {

	private Object baseProcessor;

	public CommonPreprocessor(IFactory factory) {
		super(factory);
	}

	public Object getBaseProcessor() {
		return baseProcessor;
	}

	public void setBaseProcessor(Object baseProcessor) {
		this.baseProcessor = baseProcessor;
	}

}
