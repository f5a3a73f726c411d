/*
 * Combines several card holder applications into one and routes certificate-specific calls to
 * whichever one supports the chosen certificate. Sub-applications are registered with
 * addCardHolderApplication. setCardHolderCertificate then picks the selected one, and
 * authenticate, getCardHolderCertificate and getAuthenticationPinInfo forward to it. The
 * authentication prompt and PIN are pushed to every registered application, and supported
 * certificates are merged across all of them. Calls that need a selection work only after
 * setCardHolderCertificate has found a match.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App delegating calls to a subapp selected on usage of
 * setCardHolderCertificate(...)
 * 
 * 
 */
public abstract class AbstractCompositeCardHolderApplication extends
		CardApplicationAdapter implements ICardHolderApplication {

	private final List<ICardHolderApplication> cardHolderApplications;

	/**
	 * Null until setCardHolderCertificate finds a sub-application that supports the given
	 * certificate, and reset to null at the start of every such call.
	 */
	private ICardHolderApplication selectedApplication;

	public AbstractCompositeCardHolderApplication(ICardProduct cardModel,
			ICardConnection connection) {
		super(cardModel, connection);
		this.cardHolderApplications = new ArrayList<ICardHolderApplication>();
		this.selectedApplication = null;
	}

	public void addCardHolderApplication(ICardHolderApplication a) {
		cardHolderApplications.add(a);
	}

	@Override
	public void authenticate() throws CardApplicationException {
		// Without an earlier matching setCardHolderCertificate call, this throws
		// IllegalArgumentException instead of authenticating.
		if (getSelectedApplication() != null)
			getSelectedApplication().authenticate();
		else
			throw new IllegalArgumentException(
					"credential doesn't belong to this application");
	}

	public List<ICardHolderApplication> getCardHolderApplications() {
		return cardHolderApplications;
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		if (getSelectedApplication() != null) {
			return getSelectedApplication().getCardHolderCertificate();
		} else {
			return null;
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		if (getSelectedApplication() == null) {
			return null;
		}
		return getSelectedApplication().getAuthenticationPinInfo();
	}

	protected ICardHolderApplication getSelectedApplication() {
		return selectedApplication;
	}

	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// Merging through a HashSet keeps one copy of a certificate offered by several
		// sub-applications, and the order of the returned list is not defined.
		Set<ICardHolderCertificate> certs = new HashSet<ICardHolderCertificate>();
		for (ICardHolderApplication a : cardHolderApplications)
			certs.addAll(a.getSupportedCardHolderCertificates());
		return new ArrayList<ICardHolderCertificate>(certs);
	}

	@Override
	public void setAuthenticationPrompt(String prompt) {
		super.setAuthenticationPrompt(prompt);
		for (ICardHolderApplication a : this.getCardHolderApplications())
			a.setAuthenticationPrompt(prompt);
	}

	@Override
	public void setCardHolderCertificate(ICardHolderCertificate cc) {
		selectedApplication = null;
		// If several sub-applications support cc, each receives it but the last one in list order
		// stays selected; every non-matching one is cleared with null.
		for (ICardHolderApplication a : cardHolderApplications)
			if (a.getSupportedCardHolderCertificates().contains(cc)) {
				a.setCardHolderCertificate(cc);
				selectedApplication = a;
			} else
				a.setCardHolderCertificate(null);
	}

	@Override
	public void setAuthenticationPin(char[] pin) {
		super.setAuthenticationPin(pin);
		// The same array reference is handed to every sub-application.
		for (ICardHolderApplication a : cardHolderApplications)
			a.setAuthenticationPin(pin);
	}
}
