package de.obvara.security.extension;

import java.io.IOException;

/**
 * An X.509 certificate extension to be written into a certificate: its OID, critical flag and
 * DER encoded value.
 */
public interface IX509Extension {

	public String getOid();

	public byte[] getValue() throws IOException;

	public boolean isCritical();
}
