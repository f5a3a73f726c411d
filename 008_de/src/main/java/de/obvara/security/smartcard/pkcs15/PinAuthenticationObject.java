/*
 * PIN authentication object: after the base initialization, its PIN attributes are parsed from the
 * type attributes, and it reports itself as a PIN.
 */
package de.obvara.security.smartcard.pkcs15;

/**
 * A pkcs #15 PIN AuthenticationObject.
 * 
 */
public class PinAuthenticationObject extends AuthenticationObject {

	static class Factory extends
			AuthenticationObject.Factory<PinAuthenticationObject> {
	}

	public static final Factory FACTORY = new Factory();

	private PinAttributes pinAttributes;

	public PinAttributes getPinAttributes() {
		return pinAttributes;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		pinAttributes = PinAttributes.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	public boolean isPin() {
		return true;
	}

	/**
	 * Appends the PIN attributes after the members written by the base class.
	 */
	@Override
	protected void toStringMembers(StringBuilder sb, int indent) {
		super.toStringMembers(sb, indent);
		sb.append(getPinAttributes());
	}
}
