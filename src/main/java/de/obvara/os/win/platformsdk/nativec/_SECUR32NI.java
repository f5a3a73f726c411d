/*
 * Wraps Secur32 security functions: each method forwards its arguments, in the order the native
 * function takes them, to the function of that name through call, which returns the result as an
 * int.
 */
package de.obvara.os.win.platformsdk.nativec;

import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeReference;
import de.obvara.nativec.type.NativeString;

/**
 * The Windows security support provider interface (Secur32). This build has no native library
 * loader (see {@link de.obvara.nativec.api.NativeInterface}): calling a function refuses with an
 * {@link UnsatisfiedLinkError}.
 */
public class _SECUR32NI {

	static public final String NAME = "Secur32";

	/**
	 * Looked up once per instance; each call then resolves its function by name.
	 */
	private final INativeLibrary lib = NativeInterface.get().getLibrary(NAME);

	protected int call(String name, Object... args) {
		// The result is cast to Integer and unboxed, so a null result would throw a
		// NullPointerException.
		return (Integer) lib.getFunction(name).invoke(Integer.class, args);
	}

	public int AcquireCredentialsHandle(NativeString principal, NativeString packageName,
			int credentialUse, INativeObject logonId, INativeObject authData,
			INativeObject getKeyFn, INativeObject getKeyArgument, _SecHandle credential,
			_SecurityInteger expiry) {
		// Calls the A entry point, matching the 8-bit NativeString arguments; credential and
		// expiry are passed for the function to fill.
		return call("AcquireCredentialsHandleA", principal, packageName, credentialUse, logonId,
				authData, getKeyFn, getKeyArgument, credential, expiry);
	}

	public int DeleteSecurityContext(_SecHandle context) {
		return call("DeleteSecurityContext", context);
	}

	public int FreeContextBuffer(INativeObject buffer) {
		return call("FreeContextBuffer", buffer);
	}

	public int FreeCredentialsHandle(_SecHandle credential) {
		return call("FreeCredentialsHandle", credential);
	}

	public int InitializeSecurityContext(_SecHandle credential, _SecHandle context,
			NativeString targetName, int contextRequirements, int reserved1, int targetDataRep,
			_SecBufferDesc input, int reserved2, _SecHandle newContext, _SecBufferDesc output,
			NativeInt contextAttributes, _SecurityInteger expiry) {
		// The twelve arguments, the reserved ones included, are passed through unchanged in this
		// order.
		return call("InitializeSecurityContextA", credential, context, targetName,
				contextRequirements, reserved1, targetDataRep, input, reserved2, newContext, output,
				contextAttributes, expiry);
	}

	/**
	 * The dispatch table of the security interface.
	 */
	public Object InitSecurityInterface() {
		// Bypasses call because the result is a table, not an int; the empty array means no
		// arguments.
		return lib.getFunction("InitSecurityInterfaceA").invoke(Object.class, new Object[0]);
	}

	public int QuerySecurityPackageInfo(NativeString packageName, NativeReference packageInfo) {
		return call("QuerySecurityPackageInfoA", packageName, packageInfo);
	}

}
