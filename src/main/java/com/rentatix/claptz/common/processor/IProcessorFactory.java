package com.rentatix.claptz.common.processor;

import de.obvara.tools.factory.IFactory;

/**
 * A factory of processors the claptz host can offer: it names the service its processors provide.
 */
public interface IProcessorFactory<P> extends IFactory<P> {

	/**
	 * The type of the service a processor of this factory provides (its result), e.g. a decryptor
	 * device.
	 */
	public Class getService();
}
