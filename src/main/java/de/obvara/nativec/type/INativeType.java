package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A native data type: its size, alignment and how to view memory as an object of the type.
 * Every type gives its array and pointer types.
 */
public interface INativeType {

	/**
	 * The array type of <code>length</code> elements of this type.
	 */
	default NativeArray.ArrayType Array(int length) {
		return new NativeArray.ArrayType(this, length);
	}

	/**
	 * The type of pointers to this type.
	 */
	default NativeReference.ReferenceType Ref() {
		return new NativeReference.ReferenceType(this);
	}

	/**
	 * View <code>handle</code> as an object of this type.
	 */
	INativeObject createNative(INativeHandle handle);

	/**
	 * The alignment of the type in structures.
	 */
	default int getAlignment() {
		return Math.max(1, Math.min(8, getByteCount()));
	}

	int getByteCount();
}
