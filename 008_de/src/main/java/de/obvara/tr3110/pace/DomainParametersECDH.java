/*
 * Keeps a curve name and turns it into a java.security ECParameterSpec using Bouncy Castle's named
 * curve table. That spec then seeds the elliptic-curve key agreement. The spec is rebuilt on every
 * createKeyAgreementFunction call. A null or unknown name gives a null spec, which is passed on
 * unchanged.
 */
package de.obvara.tr3110.pace;

import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;

public class DomainParametersECDH extends DomainParameters {
	private final String name;

	public DomainParametersECDH(String name) {
		super();
		this.name = name;
	}

	/**
	 * Create domain parameters for the named curve.
	 * 
	 * @return The domain parameters stored in an {@link ECParameterSpec}.
	 */
	protected ECParameterSpec createECParameterSpec() {
		if (getName() == null) {
			return null;
		}
		ECNamedCurveParameterSpec spec = ECNamedCurveTable
				.getParameterSpec(getName());
		if (spec == null)
			return null;
		// The Bouncy Castle curve is converted to the JCA form first, because convertSpec takes
		// that curve together with the named spec.
		EllipticCurve curve = EC5Util.convertCurve(spec.getCurve(), null);
		return EC5Util.convertSpec(curve, spec);
	}

	@Override
	public KeyAgreementFunction createKeyAgreementFunction() {
		return new KeyAgreementWithECDH(createECParameterSpec());
	}

	public String getName() {
		return name;
	}

}
