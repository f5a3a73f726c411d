/*
 * Timestamp-specific renewal node that keeps the parent's icon and status messages but uses its
 * own default label and state type.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNTimestampRenewal extends SNRenewal {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNTimestampRenewal(IValidationState state) {
		super(state);
	}

	public SNTimestampRenewal(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNTimestampRenewal.DefaultLabel");
	}

	@Override
	public IVSTimestampRenewal getState() {
		// Relies on the constructor state being an IVSTimestampRenewal; any other state makes this
		// cast throw ClassCastException.
		return (IVSTimestampRenewal) super.getState();
	}

}
