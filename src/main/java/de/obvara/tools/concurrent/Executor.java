package de.obvara.tools.concurrent;

/**
 * The executor for background work of the process; tasks go to the service of
 * {@link ExecutorEnvironment}.
 */
public class Executor implements java.util.concurrent.Executor {

	private static final Executor INSTANCE = new Executor();

	public static Executor get() {
		return INSTANCE;
	}

	protected Executor() {
	}

	@Override
	public void execute(Runnable command) {
		ExecutorEnvironment.get().getService().execute(command);
	}

}
