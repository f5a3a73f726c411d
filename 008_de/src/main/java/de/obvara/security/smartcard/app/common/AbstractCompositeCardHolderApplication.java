/*
 * Presents several card holder applications as one and forwards work to whichever child owns the
 * chosen certificate. setCardHolderCertificate sets that selection. authenticate,
 * getAuthenticationPinInfo and getCardHolderCertificate then delegate to the selected child, or
 * fail or return null when nothing is selected. The authentication PIN and prompt are passed to
 * the superclass and to every child. The supported certificates are the union of all children's
 * certificates.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

abstract public class AbstractCompositeCardHolderApplication extends CardApplicationAdapter
		implements ICardHolderApplication {

	/**
	 * The order of this list matters: when several children accept a certificate, the last one
	 * becomes selected.
	 */
	private final List<ICardHolderApplication> cardHolderApplications = new ArrayList<ICardHolderApplication>();

	private ICardHolderApplication selectedApplication = null;

	public AbstractCompositeCardHolderApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		super(cardProduct, cardConnection);
	}

	public void addCardHolderApplication(ICardHolderApplication cardHolderApplication) {
		cardHolderApplications.add(cardHolderApplication);
	}

	@Override
	public void authenticate() throws CardApplicationException {
		if (getSelectedApplication() != null) {
			getSelectedApplication().authenticate();
		} else {
			// This is reached whenever no child accepted the most recent certificate, including
			// before any certificate was set.
			throw new IllegalArgumentException("credential doesn't belong to this application");
		}
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		if (getSelectedApplication() == null) {
			return null;
		}
		return getSelectedApplication().getAuthenticationPinInfo();
	}

	/**
	 * Returns the live list, so changes made by callers also change which children the composite
	 * delegates to.
	 */
	public List<ICardHolderApplication> getCardHolderApplications() {
		return cardHolderApplications;
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		if (getSelectedApplication() != null) {
			return getSelectedApplication().getCardHolderCertificate();
		}
		return null;
	}

	protected ICardHolderApplication getSelectedApplication() {
		return selectedApplication;
	}

	@Override
	public List<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The set removes certificates offered by more than one child, as judged by their
		// equality. As a result, the order of the returned list is not defined.
		Set<ICardHolderCertificate> certificates = new HashSet<ICardHolderCertificate>();
		for (Iterator<ICardHolderApplication> I = cardHolderApplications.iterator(); I.hasNext();) {
			ICardHolderApplication holderApplication = I.next();
			certificates.addAll(holderApplication.getSupportedCardHolderCertificates());
		}
		return new ArrayList<ICardHolderCertificate>(certificates);
	}

	@Override
	public void setAuthenticationPin(char[] pin) {
		super.setAuthenticationPin(pin);
		for (ICardHolderApplication cardHolderApplication : cardHolderApplications) {
			cardHolderApplication.setAuthenticationPin(pin);
		}
	}

	@Override
	public void setAuthenticationPrompt(String prompt) {
		super.setAuthenticationPrompt(prompt);
		for (ICardHolderApplication cardHolderApplication : getCardHolderApplications()) {
			cardHolderApplication.setAuthenticationPrompt(prompt);
		}
	}

	@Override
	public void setCardHolderCertificate(ICardHolderCertificate certificate) {
		// The selection is cleared first, so a certificate that no child supports leaves nothing
		// selected. Each child that does not support it is given null, so at most the matching
		// children keep a certificate.
		selectedApplication = null;
		for (ICardHolderApplication holderApplication : cardHolderApplications) {
			if (holderApplication.getSupportedCardHolderCertificates().contains(certificate)) {
				holderApplication.setCardHolderCertificate(certificate);
				selectedApplication = holderApplication;
			} else {
				holderApplication.setCardHolderCertificate(null);
			}
		}
	}

}
