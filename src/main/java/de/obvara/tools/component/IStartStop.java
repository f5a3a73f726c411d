package de.obvara.tools.component;

import java.util.Set;

/**
 * A component with a life cycle: started, asked whether it may stop, and stopped.
 */
public interface IStartStop {

	public boolean isStarted();

	public void start();

	public void stop();

	/**
	 * Answer whether the component may be stopped. alreadyAskedHandlers holds the components
	 * already asked in this round, so that cycles end.
	 */
	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set alreadyAskedHandlers);

}
