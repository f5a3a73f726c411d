/*
 * Maps a variable-length native RSA public key blob: a fixed header struct, an RSA parameter
 * struct, then a modulus whose length comes from the bit length. Because the modulus size depends
 * on each instance's bitlen, every instance builds its own struct type in meta and declares its
 * members there, instead of using the shared META. Subclasses append further members to that same
 * per-instance type.
 */
package de.obvara.tools.security.windows.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeArray;
import de.obvara.nativec.type.NativeByte;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class PUBLICKEYBLOB extends NativeStaticStruct {

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<? extends PUBLICKEYBLOB> c) {
			super((Class) c);
		}

	}

	public static final MetaClass META = new MetaClass(PUBLICKEYBLOB.class);

	protected int bitlen;

	/**
	 * getClass() yields the subclass when one is constructed, so the per-instance type carries the
	 * concrete class.
	 */
	protected MetaClass meta = new MetaClass(getClass());

	private final StructMember modulus;

	private final StructMember publickeystruc = meta.declare("publickeystruc", //$NON-NLS-1$
			PUBLICKEYSTRUC.META);

	private final StructMember rsapubkey = meta.declare("rsapubkey", //$NON-NLS-1$
			RSAPUBKEY.META);

	/**
	 * Reads bitlen from the RSA header already present in the wrapped memory, sizes modulus to
	 * bitlen/8 bytes (1024 bits gives 128) and sets the handle to the resulting byte count.
	 */
	protected PUBLICKEYBLOB(INativeHandle handle) {
		super(handle);
		bitlen = getRsapubkey().getBitlen();
		values = null;
		modulus = meta.declare("modulus", NativeByte.META //$NON-NLS-1$
				.Array(bitlen / 8));
		handle.setSize(getByteCount());
	}

	/**
	 * Builds a fresh blob of the given bit length and allocates its memory; integer division drops
	 * remainder bits, so 1020 gives 127 modulus bytes.
	 */
	public PUBLICKEYBLOB(int bitlen) {
		super();
		this.bitlen = bitlen;
		values = null;
		modulus = meta.declare("modulus", NativeByte.META //$NON-NLS-1$
				.Array(this.bitlen / 8));
		allocate();
	}

	/**
	 * Before this class's field initializers run, for example during the superclass constructor,
	 * meta is still null and zero is reported.
	 */
	@Override
	public int getByteCount() {
		if (meta == null) {
			return 0;
		}
		return super.getByteCount();
	}

	public byte[] getModulus() {
		return modulus.getNativeObject(this).getBytes();
	}

	@Override
	public INativeType getNativeType() {
		return meta;
	}

	public PUBLICKEYSTRUC getPublickeystruc() {
		return (PUBLICKEYSTRUC) publickeystruc.getNativeObject(this);
	}

	public RSAPUBKEY getRsapubkey() {
		return (RSAPUBKEY) rsapubkey.getNativeObject(this);
	}

	/**
	 * Writes all bs.length bytes starting at the modulus' first byte.
	 */
	public void setModulus(byte[] bs) {
		NativeArray arr = (NativeArray) modulus.getNativeObject(this);
		arr.setByteArray(0, bs, 0, bs.length);
	}
}
