package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

/**
 * A C array of elements of one type. Its size (the element count) can be changed, for arrays
 * whose length a structure gives in another member.
 */
public class NativeArray extends CommonNativeObject {

	/**
	 * The type of arrays of <code>length</code> elements of a type.
	 */
	public static class ArrayType implements INativeType {

		private final INativeType elementType;

		private final int length;

		public ArrayType(INativeType elementType, int length) {
			this.elementType = elementType;
			this.length = length;
		}

		@Override
		public NativeArray createNative(INativeHandle handle) {
			return new NativeArray(this, handle, length);
		}

		@Override
		public int getAlignment() {
			return elementType.getAlignment();
		}

		@Override
		public int getByteCount() {
			return length * getElementSize();
		}

		public INativeType getElementType() {
			return elementType;
		}

		/**
		 * The size of an element including its padding.
		 */
		public int getElementSize() {
			int size = elementType.getByteCount();
			int alignment = elementType.getAlignment();
			return (size + alignment - 1) / alignment * alignment;
		}

		public int getLength() {
			return length;
		}
	}

	/**
	 * A new, zeroed array of <code>length</code> elements of <code>elementType</code>.
	 */
	public static NativeArray create(INativeType elementType, int length) {
		ArrayType type = new ArrayType(elementType, length);
		return type.createNative(NativeInterface.get().allocate(type.getByteCount()));
	}

	private int size;

	private final ArrayType type;

	protected NativeArray(ArrayType type, INativeHandle handle, int size) {
		super(handle);
		this.type = type;
		this.size = size;
	}

	/**
	 * The element <code>index</code>.
	 */
	public INativeObject get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + " of " + size);
		}
		int elementSize = type.getElementSize();
		return type.getElementType().createNative(
				getNativeHandle().offset(index * elementSize, elementSize));
	}

	@Override
	public int getByteCount() {
		return size * type.getElementSize();
	}

	@Override
	public INativeType getNativeType() {
		return type;
	}

	/**
	 * The number of elements.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Change the number of elements (the memory grows as needed).
	 */
	public void setSize(int size) {
		this.size = size;
		getNativeHandle().setSize(size * type.getElementSize());
	}
}
