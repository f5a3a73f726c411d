package de.obvara.swt.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a task on another executor and returns when it is done. Called on an SWT UI thread it keeps
 * dispatching the display's events meanwhile, so the screens stay alive (e.g. while a card
 * works); elsewhere it simply waits.
 */
public class SyncDispatchingExecutor implements Executor {

	private final Executor delegate;

	public SyncDispatchingExecutor(Executor delegate) {
		this.delegate = delegate;
	}

	public void execute(final Runnable command) {
		final Display display = Display.getCurrent();
		final AtomicBoolean done = new AtomicBoolean();
		final Object lock = new Object();
		delegate.execute(new Runnable() {
			public void run() {
				try {
					command.run();
				} finally {
					synchronized (lock) {
						done.set(true);
						lock.notifyAll();
					}
					if (display != null && !display.isDisposed()) {
						display.wake();
					}
				}
			}
		});
		if (display != null) {
			while (!done.get() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			return;
		}
		synchronized (lock) {
			while (!done.get()) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
