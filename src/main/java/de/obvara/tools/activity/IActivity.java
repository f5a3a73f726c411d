package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ITaskCallback;

import java.util.concurrent.Future;

/**
 * A piece of user facing work with a result of type <code>R</code>: it is entered, may need the
 * user's interaction, and ends once with a result, a failure or a cancellation.
 */
public interface IActivity<R> extends Future<R> {

	public void addTaskCallback(ITaskCallback<R> callback);

	/**
	 * Starts the activity.
	 *
	 * @return the view of the entered activity
	 */
	public IActivityView enter();

	public void fail(Throwable exception);

	public void finish(R result);

}
