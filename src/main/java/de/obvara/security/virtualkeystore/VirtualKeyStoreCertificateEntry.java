package de.obvara.security.virtualkeystore;

/**
 * An entry in a {@link IVirtualKeyStore} that holds a certificate only (no private key).
 */
public class VirtualKeyStoreCertificateEntry extends CommonVirtualKeyStoreEntry {

	public VirtualKeyStoreCertificateEntry() {
		super();
	}

	public VirtualKeyStoreCertificateEntry(boolean trusted) {
		super(trusted);
	}

}
