package de.obvara.tools.ipc;

/**
 * The {@link IIPCScope} of the current thread.
 */
public class IPCScope implements IIPCScope {

	static private final ThreadLocal<IIPCScope> CURRENT = new ThreadLocal<>();

	/**
	 * The scope of the current thread, or null.
	 */
	static public IIPCScope lookup() {
		return CURRENT.get();
	}

	/**
	 * Makes scope the current thread's scope; null removes it.
	 */
	static public void set(IIPCScope scope) {
		if (scope == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(scope);
		}
	}

	public IPCScope() {
		super();
	}
}
