package de.obvara.security.signature.attribute;

/**
 * A decoded signature attribute (CMS attribute or XAdES qualifying property), identified by the
 * OID of the attribute type.
 */
public interface IAttribute {

	public String getOID();
}
