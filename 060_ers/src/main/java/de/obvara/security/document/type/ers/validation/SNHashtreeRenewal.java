/*
 * Presents a hash tree renewal state in the tree; it reuses SNRenewal's behaviour, supplies only
 * its own label from this package's bundle, and narrows the state type to IVSHashtreeRenewal.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNHashtreeRenewal extends SNRenewal {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNHashtreeRenewal(IValidationState state) {
		super(state);
	}

	public SNHashtreeRenewal(String name, IValidationState state) {
		super(name, state);
	}

	@Override
	protected String getDefaultName() {
		return Msg.getString("SNHashtreeRenewal.DefaultLabel"); //$NON-NLS-1$
	}

	@Override
	public IVSHashtreeRenewal getState() {
		return (IVSHashtreeRenewal) super.getState();
	}

}
