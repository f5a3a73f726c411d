package de.obvara.nativec.api;

/**
 * A Java method native code can call back: declares calling convention, parameter and return
 * types and receives the (converted) arguments.
 */
public abstract class CallbackAdapter {

	public abstract Object getCallingConvention();

	public abstract Class<?>[] getParameterTypes();

	public abstract Class<?> getReturnType();

	public abstract Object invoke(Object[] args);
}
