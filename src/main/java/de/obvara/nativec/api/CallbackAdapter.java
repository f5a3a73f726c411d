package de.obvara.nativec.api;

/**
 * A Java method native code can call back: declares calling convention, parameter and return
 * types and receives the (converted) arguments.
 */
public abstract class CallbackAdapter {

	public abstract Object getCallingConvention();

	public abstract Class<?>[] getParameterTypes();

	/**
	 * The function pointer native code calls. In the emulated memory a pointer cell keeps the
	 * Java object itself, so the callback is this adapter.
	 */
	public Object getNativeCallback() {
		return this;
	}

	public abstract Class<?> getReturnType();

	public abstract Object invoke(Object[] args);
}
