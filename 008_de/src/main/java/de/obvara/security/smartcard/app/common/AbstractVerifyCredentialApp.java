/*
 * Base for credential verification applications. It narrows the PIN list handed to the credential
 * base by dropping every PIN marked fixed.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractVerifyCredentialApp extends
		AbstractCredentialApp implements IVerifyCredentialApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	public AbstractVerifyCredentialApp(ICardProduct product,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

	/**
	 * Keeps the input order and skips each fixed PIN. For [A fixed, B, C fixed] the result is [B],
	 * and an empty input gives an empty array.
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] _pins)
			throws CardApplicationException {
		List<IPinInfo> pinlist = new ArrayList<IPinInfo>();
		IPinStateApplication app = getCardProduct().createCardApplication(
				getCardConnection(), IPinStateApplication.class);
		for (IPinInfo pinInfo : _pins) {
			if (pinInfo.isFixed()) {
				continue;
			}
			pinlist.add(pinInfo);
		}
		return pinlist.toArray(new IPinInfo[pinlist.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

}
