/*
 * Holds the claimed signing time of a signature and reports the interface's fixed OID.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISigningTimeAttribute;

import java.util.Date;

/**
 * A plain {@link ISigningTimeAttribute}.
 */
public class SigningTimeAttribute implements ISigningTimeAttribute {

	private final Date time;

	public SigningTimeAttribute(Date time) {
		super();
		// The Date is stored by reference and may be null.
		this.time = time;
	}

	@Override
	public String getOID() {
		return OID;
	}

	@Override
	public Date getTime() {
		return time;
	}
}
