/*
 * Checks how a native structure lays out and accesses its memory. The nested Header type declares
 * five members on one NativeStructType, in declaration order, and the tests read their offsets and
 * the total size. They also set values through the members and read back the raw bytes. Further
 * tests copy the bytes into a buffer-backed structure, store and clear an object pointer, resize a
 * byte array, and ask for a native address handle.
 */
package de.obvara.nativec.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;

import org.junit.jupiter.api.Test;

class NativeStructTest {

	static class Header extends NativeStaticStruct {

		/**
		 * META must be initialised before the members below, since each declare call appends a
		 * member to it and so fixes its offset.
		 */
		static final NativeStructType META = new NativeStructType(Header.class);

		static final StructMember TYPE = META.declare("type", NativeByte.META);

		static final StructMember VERSION = META.declare("version", NativeByte.META);

		static final StructMember RESERVED = META.declare("reserved", NativeShort.META);

		static final StructMember ALG = META.declare("alg", NativeInt.META);

		/**
		 * A pointer member: the total of 16 asserted below leaves 8 bytes for it after the aligned
		 * int at 4..7.
		 */
		static final StructMember NAME = META.declare("name", NativeString.META.Ref());

		Header() {
			super();
		}

		Header(INativeHandle handle) {
			super(handle);
		}

		/**
		 * Members and the structure share this one type, so offsets read from the members match
		 * the structure's own bytes.
		 */
		@Override
		public INativeType getNativeType() {
			return META;
		}
	}

	@Test
	void layoutFollowsNaturalAlignment() {
		// Each member starts at the next multiple of its own size: byte 0, byte 1, short 2, int 4,
		// pointer 8, so 8 + 8 gives 16.
		assertEquals(0, Header.TYPE.getOffset());
		assertEquals(1, Header.VERSION.getOffset());
		assertEquals(2, Header.RESERVED.getOffset());
		assertEquals(4, Header.ALG.getOffset());
		assertEquals(8, Header.NAME.getOffset());
		assertEquals(16, Header.META.getByteCount());
	}

	@Test
	void valuesAreLittleEndianAndPointersReferenceObjects() {
		Header header = new Header();
		Header.TYPE.setByte(header, 0, (byte) 6);
		// 0x2400 is written low byte first, so byte 4 holds 0x00 and byte 5 holds 0x24.
		Header.ALG.setInt(header, 0, 0x2400);
		byte[] bytes = header.getBytes();
		assertEquals(6, bytes[0]);
		assertEquals(0x00, bytes[4]);
		assertEquals(0x24, bytes[5]);

		// a structure read back from its bytes sees the same values
		Header copy = (Header) Header.META.createNative(new NativeBuffer(bytes).getNativeHandle());
		assertEquals(0x2400, Header.ALG.getInt(copy, 0));
		// A member can also be reached by the name given to declare.
		assertEquals(0x2400, ((NativeInt) copy.getNativeObject("alg")).intValue());

		NativeString name = new NativeString("NTLM");
		Header.NAME.setValue(header, name);
		assertSame(name, Header.NAME.getValue(header));
		assertEquals("NTLM", ((NativeString) Header.NAME.getNativeObject(header)).getString());
		// Storing NULL clears the pointer, and reading it then yields null rather than an object.
		Header.NAME.setValue(header, NativeInterface.NULL);
		assertNull(Header.NAME.getValue(header));
	}

	@Test
	void arraysAndNativeAddresses() {
		NativeArray array = NativeArray.create(NativeByte.META, 2);
		array.setByteArray(0, new byte[] { 1, 2 }, 0, 2);
		// Growing from 2 to 4 elements keeps the first two and zero-fills the new ones.
		array.setSize(4);
		assertArrayEquals(new byte[] { 1, 2, 0, 0 }, array.getBytes());
		assertEquals(2, ((NativeByte) array.get(1)).byteValue());
		// Valid indices after the resize are 0 to 3, so 4 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> array.get(4));
		// without a native library there is no native memory to look at
		assertThrows(UnsatisfiedLinkError.class, () -> NativeInterface.get().createHandle(42L));
	}
}
