/*
 * Signer wrapper that keeps the wrapped signer's details readable but refuses to sign. sign always
 * yields a failed conversation, and dispose leaves the wrapped signer alive.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;

public class PresentationSigner extends DelegatingSigner {

	public PresentationSigner(CommonDevice device, ISigner wrapped) {
		super(device, wrapped);
	}

	@Override
	public void dispose() {
		// do nothing
	}

	@Override
	public IConversation sign(IToBeSignedData data) {
		return Conversation.failed(new SecurityApplicationException(
				"Illegal operation on presentation signer"));
	}
}
