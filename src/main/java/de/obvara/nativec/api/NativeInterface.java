package de.obvara.nativec.api;

/**
 * The bridge to native code. This build has no native library loader: memory, structures,
 * strings and buffers are emulated on the Java heap (enough to build and read native data
 * structures such as key blobs), while everything that needs a real native address or function
 * refuses with an {@link UnsatisfiedLinkError}.
 */
public class NativeInterface {

	/**
	 * The null pointer.
	 */
	public static final Object NULL = new Object() {
		@Override
		public String toString() {
			return "NULL";
		}
	};

	/**
	 * The size of a pointer in the emulated memory.
	 */
	public static final int POINTER_SIZE = 8;

	private static final NativeInterface INSTANCE = new NativeInterface();

	public static NativeInterface get() {
		return INSTANCE;
	}

	protected NativeInterface() {
	}

	/**
	 * New zeroed memory of <code>size</code> bytes.
	 */
	public INativeHandle allocate(int size) {
		return new JavaMemoryHandle(size);
	}

	/**
	 * The memory at a native address: not available without a native library.
	 */
	public INativeHandle createHandle(long address) {
		throw new UnsatisfiedLinkError("no native library: can't access native address 0x"
				+ Long.toHexString(address));
	}

	/**
	 * The native library <code>name</code>: its functions are found by name, and calling one
	 * refuses with an {@link UnsatisfiedLinkError}, as no native library is loaded here.
	 */
	public INativeLibrary getLibrary(String name) {
		return functionName -> (returnType, args) -> {
			throw new UnsatisfiedLinkError("no native library " + name + ": can't call " + functionName);
		};
	}
}
