package de.obvara.nativec.api;

/**
 * A function of a native library.
 */
public interface INativeFunction {

	/**
	 * The C calling convention.
	 */
	Object CallingConventionCdecl = "cdecl";

	/**
	 * Call the function with <code>args</code>; the result is converted to
	 * <code>returnType</code>.
	 */
	Object invoke(Class<?> returnType, Object[] args);
}
