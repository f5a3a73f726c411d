package de.obvara.mapi.nativec;

import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.INativeLibrary;
import de.obvara.nativec.api.NativeInterface;

/**
 * The Windows Simple MAPI library (MAPI32). This build has no native library loader (see
 * {@link de.obvara.nativec.api.NativeInterface}): calling a function refuses with an
 * {@link UnsatisfiedLinkError}.
 */
public class _MAPI32NI {

	static public final String NAME = "MAPI32";

	private final INativeLibrary lib = NativeInterface.get().getLibrary(NAME);

	public int SendMail(int session, int uiParam, MapiMessage message, int flags, int reserved) {
		INativeFunction function = lib.getFunction("MAPISendMail");
		return (Integer) function.invoke(Integer.class,
				new Object[] { session, uiParam, message, flags, reserved });
	}

}
