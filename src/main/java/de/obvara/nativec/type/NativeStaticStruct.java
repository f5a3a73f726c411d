package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * An instance of a C structure. A new structure gets zeroed memory of its type's size; one
 * created on a handle views that memory.
 */
public abstract class NativeStaticStruct extends CommonNativeObject {

	/**
	 * Values cached by subclasses.
	 */
	protected Object[] values;

	protected NativeStaticStruct() {
		super();
	}

	protected NativeStaticStruct(INativeHandle handle) {
		super(handle);
	}

	@Override
	protected void allocate() {
		super.allocate();
	}

	/**
	 * The member <code>name</code>: pointers as pointer cell ({@link NativeReference}), other
	 * members as view of their memory; null for an unknown name.
	 */
	public INativeObject getNativeObject(String name) {
		INativeType type = getNativeType();
		if (!(type instanceof NativeStructType)) {
			return null;
		}
		StructMember member = ((NativeStructType) type).getMember(name);
		return member == null ? null : member.getView(this);
	}
}
