package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.IPolicyReference;

/**
 * The signature policy identifier: an explicit policy id or the implied policy.
 */
public interface ISignaturePolicyIdentifierAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.16.2.15";

	public IPolicyReference getPolicyReference();
}
