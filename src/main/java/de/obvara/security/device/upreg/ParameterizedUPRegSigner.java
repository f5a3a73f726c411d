package de.obvara.security.device.upreg;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.conversation.IConversation;

/**
 * The UPReg signer for one countersignature. The service authorizes it first and answers with
 * the visible signature's layout ({@link de.obvara.security.device.upreg.client.Rt1GenerateResponse});
 * then it signs.
 */
public interface ParameterizedUPRegSigner extends ISigner {

	/**
	 * Completes with the service's answer once the countersignature is authorized.
	 */
	IConversation<?> whenAuthorized();
}
