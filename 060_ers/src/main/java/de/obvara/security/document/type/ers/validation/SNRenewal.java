/*
 * Abstract validation node for a renewal step that supplies a fixed icon path, a localized default
 * label and four status messages (invalid, undefined, unknown, valid) from the package message
 * bundle. It narrows the inherited state to IVSRenewal.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.CommonStateNode;
import de.obvara.tools.message.IMessageBundle;

abstract public class SNRenewal extends CommonStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SNRenewal(IValidationState state) {
		super(state);
	}

	protected SNRenewal(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String basicGetIconName() {
		// Yields the path "icons/renewal"; no file extension is added here.
		StringBuffer result = new StringBuffer();
		result.append("icons/");
		result.append("renewal");
		return result.toString();
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNRenewal.DefaultLabel");
	}

	protected String getPrimaryInvalidMessage() {
		// The name from getName() fills the message's first placeholder, as in the other three
		// status getters.
		return Msg.getString("SNRenewal.PrimaryMessageInvalid", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SNRenewal.PrimaryMessageUndefined", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SNRenewal.PrimaryMessageUnknown", new Object[] { getName() }); //$NON-NLS-1$
	}

	protected String getPrimaryValidMessage() {
		return Msg.getString("SNRenewal.PrimaryMessageValid", new Object[] { getName() }); //$NON-NLS-1$
	}

	@Override
	public IVSRenewal getState() {
		// The state passed to a constructor must implement IVSRenewal, or this cast throws
		// ClassCastException.
		return (IVSRenewal) super.getState();
	}

}
