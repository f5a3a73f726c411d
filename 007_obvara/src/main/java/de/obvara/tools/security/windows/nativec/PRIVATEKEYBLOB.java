/*
 * Maps a native RSA private key blob: the public blob's header, RSA parameters and modulus,
 * followed by the two primes, the two exponents, the coefficient and the private exponent. Every
 * private member is sized from the bitlen that the superclass constructor reads from the wrapped
 * memory. The handle is resized once all members are declared.
 */
package de.obvara.tools.security.windows.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeObject;
import de.obvara.nativec.type.NativeByte;
import de.obvara.nativec.type.StructMember;

public class PRIVATEKEYBLOB extends PUBLICKEYBLOB {

	/**
	 * Type descriptor whose createNative wraps existing native memory as a private key blob,
	 * sizing its members from the bitlen stored there.
	 */
	public static class MetaClass extends PUBLICKEYBLOB.MetaClass {

		protected MetaClass(Class<PRIVATEKEYBLOB> c) {
			super(c);
		}

		@Override
		public INativeObject createNative(INativeHandle handle) {
			return new PRIVATEKEYBLOB(handle);
		}

	}

	public static final MetaClass META = new MetaClass(PRIVATEKEYBLOB.class);

	private final StructMember coefficient;

	private final StructMember exponent1;

	private final StructMember exponent2;

	/**
	 * Field initializers run after the superclass constructor has set bitlen, so the primes are
	 * declared after modulus. Example: bitlen 2048 gives 128 bytes each.
	 */
	private final StructMember prime1 = meta.declare("prime1", NativeByte.META //$NON-NLS-1$
			.Array(bitlen / 16));

	private final StructMember prime2 = meta.declare("prime2", NativeByte.META //$NON-NLS-1$
			.Array(bitlen / 16));

	private final StructMember privateExponent;

	/**
	 * Declares the remaining members after the primes. The handle is then resized, because the
	 * superclass sized it for the public part only. privateExponent takes bitlen/8 bytes, which is
	 * 256 at 2048 bits.
	 */
	protected PRIVATEKEYBLOB(INativeHandle handle) {
		super(handle);
		exponent1 = meta.declare("exponent1", NativeByte.META //$NON-NLS-1$
				.Array(bitlen / 16));
		exponent2 = meta.declare("exponent2", NativeByte.META //$NON-NLS-1$
				.Array(bitlen / 16));
		coefficient = meta.declare("coefficient", NativeByte.META //$NON-NLS-1$
				.Array(bitlen / 16));
		privateExponent = meta.declare("privateExponent", NativeByte.META //$NON-NLS-1$
				.Array(bitlen / 8));
		handle.setSize(getByteCount());
	}

	/**
	 * Each getter copies its member's bytes out of this blob's native memory through the member
	 * descriptor.
	 */
	public byte[] getCoeffient() {
		return coefficient.getNativeObject(this).getBytes();
	}

	public byte[] getExponent1() {
		return exponent1.getNativeObject(this).getBytes();
	}

	public byte[] getExponent2() {
		return exponent2.getNativeObject(this).getBytes();
	}

	public byte[] getPrime1() {
		return prime1.getNativeObject(this).getBytes();
	}

	public byte[] getPrime2() {
		return prime2.getNativeObject(this).getBytes();
	}

	public byte[] getPrivateExponent() {
		return privateExponent.getNativeObject(this)
				.getBytes();
	}

}
