/*
 * Creates a new TimestampCreator on each call, copying the data locator and the service name from
 * the arguments into it.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

public class TimestampCreatorFactory extends CommonProcessorFactory {

	public static final String ID = TimestampCreatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		TimestampCreator service = new TimestampCreator(this);
		// Both values default to null when absent, and a null locator factory is passed when
		// resolving the data argument.
		ILocator data = ArgTools.getLocator(args, TimestampCreator.ARG_DATA,
				null, null);
		service.setData(data);
		service.setServiceName(ArgTools.getString(args,
				TimestampCreator.ARG_SERVICENAME, null));
		return service;
	}

}
