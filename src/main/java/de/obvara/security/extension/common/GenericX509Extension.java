package de.obvara.security.extension.common;

/**
 * An extension of any OID with its encoded value as given; used where no own class knows the OID.
 */
public class GenericX509Extension extends CommonX509Extension {

	private final String oid;

	private final byte[] value;

	public GenericX509Extension(String oid, byte[] value) {
		super();
		this.oid = oid;
		this.value = value;
	}

	@Override
	public String getOid() {
		return oid;
	}

	@Override
	public byte[] getValue() {
		return value;
	}
}
