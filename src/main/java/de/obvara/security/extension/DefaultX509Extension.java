package de.obvara.security.extension;

/**
 * An extension as read from a certificate: its OID, the value as the certificate gives it, and
 * the critical flag.
 */
public class DefaultX509Extension implements IX509Extension {

	private final boolean critical;

	private final String oid;

	private final byte[] value;

	public DefaultX509Extension(String oid, byte[] value, boolean critical) {
		super();
		this.oid = oid;
		this.value = value;
		this.critical = critical;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public byte[] getValue() {
		return value;
	}

	@Override
	public boolean isCritical() {
		return critical;
	}
}
