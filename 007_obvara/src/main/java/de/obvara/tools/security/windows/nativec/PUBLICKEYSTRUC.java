/*
 * Maps a fixed native header struct made of a type byte, a version byte, a reserved short and a
 * key-algorithm int. Getters and setters read and write each field in the wrapped memory. Members
 * are declared once on the shared static META type, so all instances share one layout.
 */
package de.obvara.tools.security.windows.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeByte;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeShort;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class PUBLICKEYSTRUC extends NativeStaticStruct {

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<PUBLICKEYSTRUC> c) {
			super(c);
		}

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new PUBLICKEYSTRUC(handle);
		}

	}

	/**
	 * Must stay above the member declarations, because static initializers run in textual order
	 * and those declarations use META.
	 */
	public static final MetaClass META = new MetaClass(PUBLICKEYSTRUC.class);

	private static final StructMember AiKeyAlg;

	private static final StructMember BType = META.declare("bType", //$NON-NLS-1$
			NativeByte.META);

	private static final StructMember BVersion = META.declare("bVersion", //$NON-NLS-1$
			NativeByte.META);

	static {
		// Runs after the bType and bVersion initializers, so reserved and aiKeyAlg follow them in
		// the layout. reserved gets no field because nothing reads it.
		META.declare("reserved", NativeShort.META); //$NON-NLS-1$
		AiKeyAlg = META.declare("aiKeyAlg", NativeInt.META); //$NON-NLS-1$
	}

	protected PUBLICKEYSTRUC() {
		super();
	}

	public PUBLICKEYSTRUC(INativeHandle handle) {
		super(handle);
	}

	/**
	 * Every accessor here reads or writes element 0 of its member in this struct's memory.
	 */
	public int getKeyAlg() {
		return AiKeyAlg.getInt(this, 0);
	}

	public byte getKeyType() {
		return BType.getByte(this, 0);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public byte getVersion() {
		return BVersion.getByte(this, 0);
	}

	public void setKeyAlg(int i) {
		AiKeyAlg.setInt(this, 0, i);
	}

	public void setKeyType(byte b) {
		BType.setByte(this, 0, b);
	}

	public void setVersion(byte b) {
		BVersion.setByte(this, 0, b);
	}
}
