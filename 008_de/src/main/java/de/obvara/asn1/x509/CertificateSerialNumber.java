/*
 * Wraps an ASN.1 INTEGER that holds a certificate serial number, read and written as a BigInteger
 * through the inherited value holder. The factory builds new instances over a scalar holder, and
 * create hands it a Bouncy Castle ASN1Integer built from the given number.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;

@SuppressWarnings("serial")
public class CertificateSerialNumber extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<CertificateSerialNumber> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	static public CertificateSerialNumber create(BigInteger value) {
		CertificateSerialNumber result = FACTORY.create(new ASN1Integer(
				value));
		return result;
	}

	public CertificateSerialNumber() {
		super();
	}

	public CertificateSerialNumber(WrappedASN1Integer wrappedObject) {
		super(wrappedObject);
	}

	public BigInteger getValue() {
		ASN1Integer derInteger = getValueHolder().toDERInteger();
		return derInteger.getValue();
	}

	public void setValue(BigInteger value) {
		getValueHolder().setValue(new ASN1Integer(value));
	}

	protected void toStringPrimitive(StringBuilder sb, int indent) {
		// BigInteger.toString gives decimal digits, so serial 255 prints as 255, not ff.
		sb.append(getValue().toString());
	}
}
