/*
 * Keeps one correlation id chain per thread in a ThreadLocal and tells the shared listeners of
 * each change. addCorrelationId, setCorrelationId and clearCorrelationId reach the stored value
 * only through change. change sets the value first and then calls the listeners in the calling
 * thread.
 */
package de.obvara.tools.correlation;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An {@link ICorrelationProvider} keeping one correlation id per thread.
 */
public class ThreadLocalCorrelationProvider implements ICorrelationProvider {

	private final ThreadLocal<String> current = new ThreadLocal<>();

	private final List<IChangeListener> listeners = new CopyOnWriteArrayList<>();

	public ThreadLocalCorrelationProvider() {
		super();
	}

	@Override
	public void addChangeListener(IChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void addCorrelationId(String id) {
		if (id == null || id.isEmpty()) {
			return;
		}
		String oldId = current.get();
		if (oldId == null || oldId.isEmpty()) {
			change(oldId, id);
		} else if (!Arrays.asList(oldId.split(SEPARATOR)).contains(id)) {
			change(oldId, oldId + SEPARATOR + id);
		}
	}

	protected void change(String oldId, String newId) {
		if (newId == null) {
			current.remove();
		} else {
			current.set(newId);
		}
		// A listener calling getCorrelationId here already sees newId. The copy-on-write list lets
		// a listener remove itself during the loop.
		for (IChangeListener listener : listeners) {
			listener.correlationChanged(oldId, newId);
		}
	}

	@Override
	public void clearCorrelationId() {
		String oldId = current.get();
		if (oldId != null) {
			change(oldId, null);
		}
	}

	@Override
	public String getCorrelationId() {
		return current.get();
	}

	@Override
	public void removeChangeListener(IChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setCorrelationId(String id) {
		if (id == null || id.isEmpty()) {
			clearCorrelationId();
		} else {
			// Listeners are called even when id equals the current chain.
			change(current.get(), id);
		}
	}
}
