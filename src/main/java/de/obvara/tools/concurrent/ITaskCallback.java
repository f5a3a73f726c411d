package de.obvara.tools.concurrent;

/**
 * Told once how a task has ended.
 */
public interface ITaskCallback<T> {

	public void failed(TaskFailed failure);

	public void finished(T value);

}
