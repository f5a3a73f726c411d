/*
 * Base class for the D-TRUST V3.0 application factories; it supplies the two restriction values
 * that the adapter asks for. Each looks up a PIN by name in the card product: PIN.CH for the
 * global restriction and PIN.QES for the qualified signature. It then asks the STARCOS 3.4 tools
 * for that PIN's security status evaluation counter.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.os.starcos.v34.Starcos34Tools;

/**
 * The class {@link CommonAppFactory}is used to separate some common objects
 * used by application factories for D-TRUST cards from factory logic.
 * 
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	@Override
	protected int createGlobalRestriction(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		final IPinInfo pinInfo = cp.lookupPinInfo("PIN.CH");
		if (pinInfo == null) {
			// A product without this PIN gets restriction 1, and the card is not queried.
			return 1;
		}
		// The counter read from the card becomes the restriction unchanged.
		return Starcos34Tools.getSecurityStatusEvaluationCounter(cp, scc,
				pinInfo);
	}

	@Override
	protected int createQSigRestriction(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		final IPinInfo pinInfo = cp.lookupPinInfo("PIN.QES");
		if (pinInfo == null) {
			// The same default of 1 applies when no qualified-signature PIN is defined.
			return 1;
		}
		return Starcos34Tools.getSecurityStatusEvaluationCounter(cp, scc,
				pinInfo);
	}
}
