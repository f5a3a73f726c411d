package de.obvara.pdf.crypt;

/**
 * The standard (password based) security handler: owner and user password and the permission
 * flags (/P). {@link #apply()} checks the settings; they take effect at the next write.
 */
abstract public class StandardSecurityHandler implements ISecurityHandler {

	private byte[] ownerPassword;

	private byte[] userPassword = new byte[0];

	/** all permissions, the reserved bits set as PDF requires */
	private int permissionFlags = 0xFFFFFFFC;

	private boolean encryptMetadata = true;

	private boolean applied;

	/**
	 * Check the settings and make them effective for the next write.
	 */
	public void apply() throws COSSecurityException {
		if (userPassword == null) {
			throw new COSSecurityException("user password missing");
		}
		applied = true;
	}

	/**
	 * Set /P as given (no bits are added or removed).
	 */
	public void basicSetPermissionFlags(int flags) {
		this.permissionFlags = flags;
	}

	/**
	 * The owner password; if none was set the user password is used.
	 */
	public byte[] getOwnerPassword() {
		return ownerPassword == null ? userPassword : ownerPassword;
	}

	public int getPermissionFlags() {
		return permissionFlags;
	}

	public byte[] getUserPassword() {
		return userPassword;
	}

	public boolean isApplied() {
		return applied;
	}

	public boolean isEncryptMetadata() {
		return encryptMetadata;
	}

	public void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	public void setOwnerPassword(byte[] ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	public void setUserPassword(byte[] userPassword) {
		this.userPassword = userPassword == null ? new byte[0] : userPassword;
	}
}
