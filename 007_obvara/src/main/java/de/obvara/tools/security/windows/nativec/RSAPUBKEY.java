/*
 * Maps the native RSA parameter struct of three ints, magic, bitlen and pubexp, declared in that
 * order on the shared META type. PUBLICKEYBLOB reads bitlen from it to size the variable-length
 * key members that follow.
 */
package de.obvara.tools.security.windows.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class RSAPUBKEY extends NativeStaticStruct {

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<RSAPUBKEY> c) {
			super(c);
		}

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new RSAPUBKEY(handle);
		}

	}

	/**
	 * Must precede the member declarations below, since their static initializers call
	 * META.declare in textual order.
	 */
	public static final MetaClass META = new MetaClass(RSAPUBKEY.class);

	private static final StructMember Magic = META.declare("magic", //$NON-NLS-1$
			NativeInt.META);

	private static final StructMember Bitlen = META.declare("bitlen", //$NON-NLS-1$
			NativeInt.META);

	private static final StructMember Pubexp = META.declare("pubexp", //$NON-NLS-1$
			NativeInt.META);

	protected RSAPUBKEY() {
		super();
	}

	public RSAPUBKEY(INativeHandle handle) {
		super(handle);
	}

	/**
	 * PUBLICKEYBLOB reads this when wrapping existing memory, so the stored value decides every
	 * key member's size.
	 */
	public int getBitlen() {
		return Bitlen.getInt(this, 0);
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public int getPubexp() {
		return Pubexp.getInt(this, 0);
	}

	public void setBitlen(int i) {
		Bitlen.setInt(this, 0, i);
	}

	public void setMagic(int i) {
		Magic.setInt(this, 0, i);
	}

	public void setPubexp(int i) {
		Pubexp.setInt(this, 0, i);
	}

}
