/*
 * Declares the claimed signing time attribute, identified by its OID constant.
 */
package de.obvara.security.signature.attribute;

import java.util.Date;

/**
 * The claimed signing time.
 */
public interface ISigningTimeAttribute extends IAttribute {

	public static final String OID = "1.2.840.113549.1.9.5";

	public Date getTime();
}
