/*
 * Builds MultiSigner processors for the common processor framework, and uses its own fully
 * qualified class name as its factory ID.
 */
package de.obvara.security.processor.signature;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class MultiSignerFactory extends CommonProcessorFactory<MultiSigner> {

	/**
	 * The ID of the factory
	 */
	public static final String ID = MultiSignerFactory.class.getName();

	@Override
	protected MultiSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The args passed in are not read here; the new processor only receives this factory.
		return new MultiSigner(this);
	}

}
