package de.obvara.tools.ui.toolkit;

/**
 * The user interface a program runs with: whether it may interact with a user at all, and how work
 * is handed to its UI thread.
 */
public interface IToolkit {

	/**
	 * Runs the task on the UI thread and returns when it has run.
	 */
	public void invokeNow(Runnable runnable);

	/**
	 * Hands the task to the UI thread and returns at once.
	 */
	public void invokeLater(Runnable runnable);

	/**
	 * Hands a view update to the UI thread: run at once when already on it, else queued.
	 */
	public void invokeUpdate(Runnable runnable);

	/**
	 * True when no user can be asked (server, batch); callers must not prompt then.
	 */
	public boolean isSilent();
}
