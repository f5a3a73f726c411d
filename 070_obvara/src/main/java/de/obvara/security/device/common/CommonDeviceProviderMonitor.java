/*
 * Watches a device provider and each device it reports, turning "devices" change events into
 * onDeviceAdded and onDeviceRemoved calls and forwarding device attribute changes to
 * onDeviceChanged. start subscribes to the provider. Each "devices" event then disarms the
 * outgoing device and arms the incoming one, and the armed set keeps track of which sources
 * currently hold the device listener. All handling and dispose run under the shared lock, and the
 * disposed flag stops callbacks once dispose has run.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * An invasive {@link IDevice} and {@link IDeviceProvider} monitor.
 * 
 */
public abstract class CommonDeviceProviderMonitor {

	private final IDeviceProvider deviceProvider;

	private boolean disposed = false;

	private final INotificationListener listenDeviceProviderChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onDeviceProviderChanged((AttributeChangedEvent) event);
		}
	};

	/**
	 * Guards disposed and the armed set; subclasses can synchronize on it to order their own state
	 * with the callbacks.
	 */
	protected final Object lock = new Object();

	private final INotificationListener listenDeviceChange = new INotificationListener() {
		public void handleEvent(Event event) {
			synchronized (lock) {
				if (isDisposed()) {
					return;
				}
				onDeviceChanged((AttributeChangedEvent) event);
			}
		}
	};

	private Set<INotificationSupport> armed = new HashSet<INotificationSupport>();

	public CommonDeviceProviderMonitor(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	protected void arm(INotificationSupport source, EventType eventType,
			INotificationListener listener) {
		// A source already in the set is skipped, so a device that is announced twice gets the
		// listener only once.
		if (armed.contains(source)) {
			return;
		}
		armed.add(source);
		source.addNotificationListener(eventType, listener);
	}

	protected void disarm(INotificationSupport source, EventType eventType,
			INotificationListener listener) {
		armed.remove(source);
		source.removeNotificationListener(eventType, listener);
	}

	public void dispose() {
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
			// Iterates over a copy because disarm removes each source from armed, which would
			// break a direct loop over the set.
			for (INotificationSupport certificate : new ArrayList<INotificationSupport>(
					armed)) {
				disarm(certificate, AttributeChangedEvent.ID,
						listenDeviceChange);
			}
			deviceProvider.removeNotificationListener(
					AttributeChangedEvent.ID, listenDeviceProviderChange);
		}
	}

	protected IDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	public boolean isDisposed() {
		synchronized (lock) {
			return disposed;
		}
	}

	protected void onDeviceAdded(IDevice added) {
	}

	protected void onDeviceChanged(AttributeChangedEvent event) {
	}

	protected void onDeviceRemoved(IDevice removed) {
	}

	protected void onDeviceProviderChanged(AttributeChangedEvent event) {
		synchronized (lock) {
			if (disposed) {
				return;
			}
			Object attribute = event.getAttribute();
			// The event carries single devices: a non-null old value is a removal, a non-null new
			// value is an addition, and both together are a replacement, handled removal first.
			if ("devices" == attribute) { //$NON-NLS-1$
				IDevice oldValue = (IDevice) event.getOldValue();
				IDevice newValue = (IDevice) event.getNewValue();
				if (oldValue != null) {
					disarm(oldValue, AttributeChangedEvent.ID,
							listenDeviceChange);
					onDeviceRemoved(oldValue);
				}
				if (newValue != null) {
					arm(newValue, AttributeChangedEvent.ID, listenDeviceChange);
					onDeviceAdded(newValue);
				}
			}
		}
	}

	public void start() {
		synchronized (this) {
			// Locks this object, not lock, so starting does not wait on event handling or dispose.
			deviceProvider.addNotificationListener(AttributeChangedEvent.ID,
					listenDeviceProviderChange);
		}
	}

}
