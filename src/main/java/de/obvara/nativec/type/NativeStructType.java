package de.obvara.nativec.type;

import de.obvara.nativec.api.INativeHandle;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * A C structure type: members are declared in order and laid out with their natural alignment.
 * Objects of the type are instances of its structure class, created through its
 * (INativeHandle) constructor unless a subclass creates them itself.
 */
public class NativeStructType implements INativeType {

	private final Class<? extends NativeStaticStruct> instanceClass;

	private final List<StructMember> members = new ArrayList<>();

	private int alignment = 1;

	private int size;

	public NativeStructType(Class<? extends NativeStaticStruct> instanceClass) {
		this.instanceClass = instanceClass;
	}

	@Override
	public INativeObject createNative(INativeHandle handle) {
		try {
			Constructor<? extends NativeStaticStruct> constructor = instanceClass
					.getDeclaredConstructor(INativeHandle.class);
			constructor.setAccessible(true);
			return constructor.newInstance(handle);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("can't create " + instanceClass.getName(), e);
		}
	}

	/**
	 * Declare the next member.
	 */
	public synchronized StructMember declare(String name, INativeType type) {
		int memberAlignment = type.getAlignment();
		int offset = (size + memberAlignment - 1) / memberAlignment * memberAlignment;
		StructMember member = new StructMember(name, type, offset);
		members.add(member);
		size = offset + type.getByteCount();
		alignment = Math.max(alignment, memberAlignment);
		return member;
	}

	@Override
	public int getAlignment() {
		return alignment;
	}

	/**
	 * The size including the padding to the structure's alignment.
	 */
	@Override
	public synchronized int getByteCount() {
		return (size + alignment - 1) / alignment * alignment;
	}

	public synchronized StructMember getMember(String name) {
		for (StructMember member : members) {
			if (member.getName().equals(name)) {
				return member;
			}
		}
		return null;
	}
}
