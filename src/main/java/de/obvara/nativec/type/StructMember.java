package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

/**
 * A member of a structure type: its name, type and byte offset. The accessors read and write the
 * member of a given structure; the index selects an element of array members (0 otherwise).
 */
public class StructMember {

	private final String name;

	private final int offset;

	private final INativeType type;

	protected StructMember(String name, INativeType type, int offset) {
		this.name = name;
		this.type = type;
		this.offset = offset;
	}

	private int at(int index, int elementSize) {
		return offset + index * elementSize;
	}

	public byte getByte(INativeObject struct, int index) {
		return struct.getNativeHandle().getByte(at(index, 1));
	}

	public float getFloat(INativeObject struct, int index) {
		return struct.getNativeHandle().getFloat(at(index, 4));
	}

	public int getInt(INativeObject struct, int index) {
		return struct.getNativeHandle().getInt(at(index, 4));
	}

	public String getName() {
		return name;
	}

	/**
	 * The member of <code>struct</code> as object: the referenced object for pointers, else a view
	 * of the member's memory.
	 */
	public INativeObject getNativeObject(INativeObject struct) {
		if (type instanceof NativeReference.ReferenceType) {
			return (INativeObject) getValue(struct);
		}
		return getView(struct);
	}

	public int getOffset() {
		return offset;
	}

	public INativeType getType() {
		return type;
	}

	/**
	 * The member's value: the referenced object for pointers, the number for scalars, else the
	 * view of the member's memory.
	 */
	public Object getValue(INativeObject struct) {
		if (type instanceof NativeReference.ReferenceType) {
			return struct.getNativeHandle().getReference(offset);
		}
		INativeObject view = getView(struct);
		if (view instanceof NativeInt) {
			return ((NativeInt) view).getValue();
		}
		if (view instanceof NativeShort) {
			return ((NativeShort) view).getValue();
		}
		if (view instanceof NativeByte) {
			return ((NativeByte) view).getValue();
		}
		if (view instanceof NativeFloat) {
			return ((NativeFloat) view).getValue();
		}
		return view;
	}

	/**
	 * A view of the member's memory in <code>struct</code> (for pointers the pointer cell).
	 */
	public INativeObject getView(INativeObject struct) {
		INativeHandle handle = struct.getNativeHandle().offset(offset, type.getByteCount());
		return type.createNative(handle);
	}

	public void setByte(INativeObject struct, int index, byte value) {
		struct.getNativeHandle().setByte(at(index, 1), value);
	}

	public void setFloat(INativeObject struct, int index, float value) {
		struct.getNativeHandle().setFloat(at(index, 4), value);
	}

	public void setInt(INativeObject struct, int index, int value) {
		struct.getNativeHandle().setInt(at(index, 4), value);
	}

	/**
	 * Set the member: pointers point to <code>value</code>, scalars take its number, other
	 * members get a copy of its bytes.
	 */
	public void setValue(INativeObject struct, Object value) {
		INativeHandle handle = struct.getNativeHandle();
		if (type instanceof NativeReference.ReferenceType) {
			handle.setReference(offset, value);
			return;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			switch (type.getByteCount()) {
			case 1:
				handle.setByte(offset, number.byteValue());
				return;
			case 2:
				handle.setShort(offset, number.shortValue());
				return;
			case 4:
				if (type == NativeFloat.META) {
					handle.setFloat(offset, number.floatValue());
				} else {
					handle.setInt(offset, number.intValue());
				}
				return;
			default:
				handle.setLong(offset, number.longValue());
				return;
			}
		}
		if (value instanceof INativeObject) {
			byte[] bytes = ((INativeObject) value).getBytes();
			handle.setByteArray(offset, bytes, 0, Math.min(bytes.length, type.getByteCount()));
			return;
		}
		throw new IllegalArgumentException("can't set member " + name + " to " + value);
	}

	@Override
	public String toString() {
		return name + "@" + offset;
	}
}
