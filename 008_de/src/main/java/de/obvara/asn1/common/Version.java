/*
 * Wraps a single ASN.1 INTEGER kept in a scalar holder. The factory overrides value-holder
 * creation, so createNew yields a scalar holder. create, the int constructor and setIntValue all
 * store the number as an ASN1Integer.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * a version
 * 
 */
public class Version extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Version> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A version is one integer and not a constructed type, so instances made by the
			// factory need a scalar holder for setIntValue to store into.
			return new ASN1ScalarHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	/**
	 * Create a new instance of {@link Version} with given version
	 * 
	 * @param version
	 * @return The new instance
	 */
	static public Version create(int version) {
		Version result = FACTORY.createNew();
		result.setIntValue(version);
		return result;
	}

	public Version() {
		//
	}

	public Version(int value) {
		super();
		setValueHolder(new ASN1ScalarHolder());
		setIntValue(value);
	}

	public Version(WrappedASN1Integer asn1Integer) {
		super(asn1Integer);
	}

	public Version copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * @return The version as int
	 */
	public int getIntValue() {
		// BigInteger.intValue keeps only the low 32 bits, so an encoded value outside int range
		// comes back truncated. For example, 2^32 + 1 reads as 1.
		return getValueHolder().toDERInteger().getValue().intValue();
	}

	/**
	 * @param value
	 */
	public void setIntValue(int value) {
		getValueHolder().setValue(new ASN1Integer(value));
	}

}
