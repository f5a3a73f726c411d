package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

/**
 * A pointer to an object of a type. In the emulated memory the pointer cell keeps the referenced
 * Java object itself.
 */
public class NativeReference extends CommonNativeObject {

	/**
	 * The type of pointers to a type.
	 */
	public static class ReferenceType implements INativeType {

		private final INativeType targetType;

		public ReferenceType(INativeType targetType) {
			this.targetType = targetType;
		}

		@Override
		public NativeReference createNative(INativeHandle handle) {
			return new NativeReference(this, handle);
		}

		@Override
		public int getByteCount() {
			return NativeInterface.POINTER_SIZE;
		}

		public INativeType getTargetType() {
			return targetType;
		}
	}

	/**
	 * A new null pointer to <code>targetType</code>.
	 */
	public static NativeReference create(INativeType targetType) {
		ReferenceType type = new ReferenceType(targetType);
		return type.createNative(NativeInterface.get().allocate(type.getByteCount()));
	}

	private final ReferenceType type;

	protected NativeReference(ReferenceType type, INativeHandle handle) {
		super(handle);
		this.type = type;
	}

	@Override
	public INativeType getNativeType() {
		return type;
	}

	/**
	 * The referenced object, null for a null pointer.
	 */
	public Object getValue() {
		return getNativeHandle().getReference(0);
	}

	/**
	 * Point to <code>value</code> ({@link NativeInterface#NULL} or null for a null pointer).
	 */
	public void setValue(Object value) {
		getNativeHandle().setReference(0, value);
	}
}
