package de.obvara.pdf.crypt;

/**
 * The standard encryption versions: V1 (RC4 40 bit), V2 (RC4 128 bit), V4 (AES 128 bit). The
 * encryption itself is done when the document is written.
 */
public class SystemSecurityHandler implements ISystemSecurityHandler {

	static public SystemSecurityHandler createNewV1() {
		return new SystemSecurityHandler(1, 40);
	}

	static public SystemSecurityHandler createNewV2() {
		return new SystemSecurityHandler(2, 128);
	}

	static public SystemSecurityHandler createNewV4() {
		return new SystemSecurityHandler(4, 128);
	}

	private final int version;

	private final int length;

	private ISecurityHandler securityHandler;

	protected SystemSecurityHandler(int version, int length) {
		this.version = version;
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public ISecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	public int getVersion() {
		return version;
	}

	public void setSecurityHandler(ISecurityHandler securityHandler) {
		this.securityHandler = securityHandler;
	}
}
