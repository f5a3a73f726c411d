package de.obvara.security.signature.attribute;

import java.util.Date;

/**
 * The signing-time attribute specifies the time at which the signer claims to
 * have performed the signing process.
 * 
 */
public class SigningTimeAttribute implements ISigningTimeAttribute {

	private final Date time;

	public SigningTimeAttribute(Date time) {
		super();
		// Null is rejected only under assertions; the mutable Date is kept and returned without
		// copying, so caller changes are visible.
		assert time != null;
		this.time = time;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.5";
	}

	public Date getTime() {
		return time;
	}
}
