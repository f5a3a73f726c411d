package de.obvara.processor.model;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.IArgsSupport;
import de.obvara.tools.functor.IResultProvider;

/**
 * A generic interface to be implemented by objects with the ability to process
 * something.
 */
public interface IProcessor<R> extends IArgsSupport, IResultProvider<R>,
		IFactorySupport, INotificationSupport, IAttributeSupport, IStartStop {

	/**
	 * When true, perform waits for a processor that is also a Future and returns its get() value
	 * instead of getResult(); read with default false.
	 */
	public static final String ARG_WAIT_FOR_COMPLETION = "waitForCompletion";

}
