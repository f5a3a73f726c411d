package com.rentatix.claptz.common.processor;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base of the claptz host's processor factories: a
 * {@link de.obvara.processor.common.CommonProcessorFactory} whose instances come from
 * {@link #basicCreateProcessor(IArgs)}, with a label and description for the host's menus.
 */
public abstract class CommonProcessorFactory<P extends IProcessor> extends de.obvara.processor.common.CommonProcessorFactory<P>
		implements IProcessorFactory<P> {

	@SuppressWarnings("unchecked")
	@Override
	protected P basicCreateInstance(IArgs args) throws ObjectCreationException {
		return (P) basicCreateProcessor(args);
	}

	protected abstract CommonProcessor basicCreateProcessor(IArgs args) throws ObjectCreationException;

	/**
	 * The description from the message bundle of the factory's package (key
	 * {@code <SimpleName>.Description}).
	 */
	public String getDescription() {
		return MessageBundleTools.getMessageBundle(getClass()).getString(getClass().getSimpleName() + ".Description");
	}

	/**
	 * The label from the message bundle of the factory's package (key {@code <SimpleName>.Label}).
	 */
	public String getLabel() {
		return MessageBundleTools.getMessageBundle(getClass()).getString(getClass().getSimpleName() + ".Label");
	}

	/**
	 * The result type of the processors by default.
	 */
	public Class getService() {
		return getResultType();
	}
}
