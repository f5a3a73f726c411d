package de.obvara.tools.progress;

/**
 * Follows the progress of a task: begun with a name and an amount of work, advanced by
 * {@link #worked(float)}, labelled by sub-tasks, ended once. A monitor may be cancelled by its
 * observer; the task checks {@link #isCancelled()}.
 */
public interface IProgressMonitor {

	/**
	 * Start the task <code>name</code> with <code>totalWork</code> units (0 or less for an
	 * unknown amount).
	 */
	public void begin(String name, int totalWork);

	/**
	 * Ask the task to stop at its next check.
	 */
	public void cancel();

	/**
	 * The task is finished (successfully or not).
	 */
	public void end();

	public boolean isCancelled();

	/**
	 * Name the step now running.
	 */
	public void subTask(String name);

	/**
	 * <code>work</code> more units are done.
	 */
	public void worked(float work);
}
