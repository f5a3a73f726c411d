package de.obvara.security.certificate.export.common;

/**
 * A {@link ICertificateExporter} that supports exporting a
 * {@link PrivateKey}.
 * 
 */
public interface IKeyExporter extends ICertificateExporter {

	/**
	 * An argument providing the {@link PrivateKey} to export
	 */
	public static final String ARG_PRIVATEKEY = "privateKey";

	/**
	 * The argument providing a password for the key access
	 */
	public static final String ARG_PRIVATEKEYPASSWORD = "privateKeyPassword";

	/**
	 * The alias in the keystore.
	 */
	public String getAlias();

	/**
	 * The password to protect the key.
	 */
	public String getKeyPassword();

	/**
	 * The password to protect the keystore.
	 */
	public String getStorePassword();

}
