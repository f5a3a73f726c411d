package de.obvara.tools.ipc;

/**
 * An {@link IPCObject} that stands for an object by its path (for example a device's path), so
 * the other side can find the object again.
 */
public class IPCHandle extends IPCObject {

	private static final long serialVersionUID = 1L;

	private final String path;

	public IPCHandle(String path) {
		super();
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IPCHandle)) {
			return false;
		}
		String otherPath = ((IPCHandle) obj).path;
		return path == null ? otherPath == null : path.equals(otherPath);
	}

	public String getPath() {
		return path;
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	@Override
	public String toString() {
		return "IPCHandle[" + path + "]";
	}
}
