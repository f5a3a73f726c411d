/*
 * Describes a trust base by its type string. The label is the message bundle entry under
 * "TrustBase.Type_" plus the type, and any type containing "accredited" counts as accredited.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.tools.message.MessageBundle;

public class TrustBase implements ITrustBase {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private final String type;

	/*
	 * constructor
	 */
	public TrustBase(String type) {
		super();
		this.type = type;
	}

	@Override
	public String getLabel() {
		return Msg.getString("TrustBase.Type_" + type);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public boolean isAccredited() {
		return type.contains("accredited");
	}
}
