/*
 * Plain mutable record of one signing step: its index, input, name, resulting signature and
 * conversation.
 */
package de.obvara.security.app.signature;

import de.obvara.tools.conversation.IConversation;

public class SignatureTask {

	public int index;

	public IToBeSignedData toBeSignedData;

	public String name;

	public ISignatureData signatureData;
	public IConversation conversation;

	@Override
	public String toString() {
		return "signature task " + index;
	}
}
