package de.obvara.nativec;

/**
 * A Java object standing for a native object it wraps (for example a native document or bitmap
 * handle).
 * 
 * @param <T>
 *            the wrapped native object type
 */
public class PseudoObject<T> {

	private final T nativeObject;

	public PseudoObject(T nativeObject) {
		this.nativeObject = nativeObject;
	}

	public T getNativeObject() {
		return nativeObject;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + nativeObject;
	}
}
