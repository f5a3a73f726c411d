/*
 * Base for preprocessor factories. basicCreateInstance has the subclass build the preprocessor
 * through basicCreatePreprocessor, then gives it the base processor taken from the arguments.
 */
package de.obvara.processor.decorate;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The base of the factories of preprocessors: the processor in the argument "baseProcessor"
 * becomes the preprocessor's base.
 */
@SuppressWarnings("rawtypes")
public abstract class CommonPreprocessorFactory extends CommonProcessorFactory {

	public static final String ARG_BASE_PROCESSOR = "baseProcessor";

	@Override
	protected CommonPreprocessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		CommonPreprocessor result = basicCreatePreprocessor(args);
		// The base is assigned only after the subclass returns, so the subclass cannot use
		// getBaseProcessor while creating it; with null args the base is null.
		result.setBaseProcessor(args == null ? null : args.get(ARG_BASE_PROCESSOR));
		return result;
	}

	protected abstract CommonPreprocessor basicCreatePreprocessor(IArgs args) throws ObjectCreationException;

	@Override
	@SuppressWarnings("rawtypes")
	public Class getResultType() {
		return CommonPreprocessor.class;
	}

}
