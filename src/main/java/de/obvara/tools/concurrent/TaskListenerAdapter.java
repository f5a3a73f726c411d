package de.obvara.tools.concurrent;

/**
 * Listens to the runs of an {@link AbstractFutureTask}; each method does nothing here.
 */
public class TaskListenerAdapter {

	public void taskFailed(Object task, TaskFailed failure) {
	}

	public void taskFinished(Object task, Object result) {
	}

	public void taskStarted(Object task) {
	}

}
