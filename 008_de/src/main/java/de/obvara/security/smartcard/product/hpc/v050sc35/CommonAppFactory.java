/*
 * Shared base for this package's application factories that supplies the QES restriction value.
 * That value is the security status evaluation counter of PIN.CH.QES, read with the same 0xa4
 * argument that CardStateApp.getLabel uses, where -1 is labelled Massensignatur and values above 1
 * a batch size.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;
import de.obvara.tools.message.MessageBundle;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	protected int createQSigRestriction(ICardProduct card,
			ICardConnection cardConnection) throws CardApplicationException {
		return Starcos35Tools.getSecurityStatusEvaluationCounter(card,
				cardConnection, card.lookupPinInfo("PIN.CH.QES"), 0xa4);
	}

}
