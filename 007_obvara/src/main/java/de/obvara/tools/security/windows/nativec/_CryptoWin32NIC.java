/*
 * Holds constants: four system certificate store names and nine permission flags, each a distinct
 * power of two so they can be combined with bitwise OR.
 */
package de.obvara.tools.security.windows.nativec;

public interface _CryptoWin32NIC {
	public static final String SYSTEM_STORE_SUBSYSTEM_CA = "CA"; //$NON-NLS-1$

	public static final String SYSTEM_STORE_SUBSYSTEM_MY = "MY"; //$NON-NLS-1$

	public static final String SYSTEM_STORE_SUBSYSTEM_ROOT = "ROOT"; //$NON-NLS-1$

	public static final String SYSTEM_STORE_SUBSYSTEM_SPC = "SPC"; //$NON-NLS-1$

	/**
	 * Example: CRYPT_ENCRYPT | CRYPT_DECRYPT | CRYPT_EXPORT gives 7, and (flags & CRYPT_EXPORT) !=
	 * 0 tests one flag.
	 */
	public static final int CRYPT_ENCRYPT = 1;

	public static final int CRYPT_DECRYPT = 2;

	public static final int CRYPT_EXPORT = 4;

	public static final int CRYPT_READ = 8;

	public static final int CRYPT_WRITE = 16;

	public static final int CRYPT_MAC = 32;

	public static final int CRYPT_EXPORT_KEY = 64;

	public static final int CRYPT_IMPORT_KEY = 128;

	public static final int CRYPT_ARCHIVE = 256;

}
