/*
 * Wraps an ASN.1 SEQUENCE OF CertificateTrustPoint. Each call to the getter walks the child
 * holders in order and wraps each one with CertificateTrustPoint.FACTORY, returning a new list.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <pre>
 *                CertificateTrustTrees ::= SEQUENCE OF CertificateTrustPoint
 * </pre>
 * 
 */
public class CertificateTrustTrees extends ASN1Based {

	static public class Factory extends
			ASN1Based.Factory<CertificateTrustTrees> {
	}

	public static final CertificateTrustTrees.Factory FACTORY = new CertificateTrustTrees.Factory();

	/**
	 * 
	 * @return A number of {@link CertificateTrustPoint}.
	 */
	public List<CertificateTrustPoint> getCertificateTrustPoints() {
		List<CertificateTrustPoint> result = new ArrayList<CertificateTrustPoint>();
		// The size is read from the holder on each pass, so an empty sequence gives an empty list,
		// never null.
		for (int i = 0; i < getValueHolder().size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			result.add(CertificateTrustPoint.FACTORY.create(child));
		}
		return result;
	}
}
