/*
 * Holds one session's cache of wrapped security applications, keyed by name and guarded by a
 * single lock object. get evicts an entry that is expired or invalid and disposes it for real, so
 * a caller gets null rather than a stale application. put touches the application before storing
 * it. dispose acts only on its first call: it empties the map under the lock and then disposes the
 * removed applications outside it.
 */
package de.obvara.security.device.session.device;

import de.obvara.tools.component.IDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SessionApplications implements IDisposable {

	private boolean disposed;

	private Map<String, SessionSecurityApplication> apps;

	private Object lock;

	public SessionApplications() {
		super();
		disposed = false;
		apps = new HashMap<String, SessionSecurityApplication>();
		lock = new Object();
	}

	/**
	 * Free the resources this object manages.
	 * 
	 */
	public void dispose() {
		Collection<SessionSecurityApplication> toDispose;
		synchronized (lock) {
			if (disposed) {
				return;
			}
			disposed = true;
			// The values are copied before clearing so that disposeReally can run after the lock
			// is released.
			toDispose = new ArrayList<SessionSecurityApplication>(apps.values());
			apps.clear();
		}
		for (SessionSecurityApplication app : toDispose) {
			app.disposeReally();
		}
	}

	public SessionSecurityApplication get(String name) {
		synchronized (lock) {
			SessionSecurityApplication app = apps.get(name);
			if (app == null) {
				return null;
			}
			if (app.isExpired() || !app.isValid()) {
				apps.remove(name);
				app.disposeReally();
				return null;
			}
			app.touch();
			return app;
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public SessionSecurityApplication put(String name,
			SessionSecurityApplication app) {
		synchronized (lock) {
			app.touch();
			return apps.put(name, app);
		}
	}

}
