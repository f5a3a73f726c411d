package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;
import java.util.HashSet;

/**
 * 
 * A compositeSignApplication implementation for signature applications.
 * <p>
 * It delegates all calls to the contained sign applications.
 * 
 */
public class CompositeSignApp extends AbstractCompositeCardHolderApplication
		implements IQSignApplication, IAdvSignApplication {

	/**
	 * Create an instance of {@link CompositeSignApp} associated to
	 * <code>card</code>.
	 * 
	 * @param product
	 *            The card product this application depends on
	 * @param card
	 *            The connection to the card.
	 */
	public CompositeSignApp(ICardProduct product, ICardConnection card) {
		super(product, card);
	}

	/**
	 * Fixed to "RSA" regardless of what the contained applications report.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	/**
	 * The selected application's count is passed through as is. Otherwise it is the smallest
	 * positive count of all contained applications; for example, 10 and 4 give 4. It is -1 when
	 * none is positive.
	 */
	@Override
	public int getRestrictionCount() {
		// report the number of possible signatures we have left. Return -1 if
		// there is no counter available
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		int min = -1;
		for (ICardHolderApplication app : getCardHolderApplications()) {
			if (((ISignApplication) app).getRestrictionCount() > 0) {
				if ((min == -1)
						|| (min > ((ISignApplication) app).getRestrictionCount()))
					min = ((ISignApplication) app).getRestrictionCount();
			}
		}
		return min;
	}

	/**
	 * Starts from the full known set and keeps only names that every contained application
	 * supports. With no contained applications the full set is returned. A new set is built on
	 * each call.
	 */
	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		HashSet<String> intersection = new HashSet<String>();
		intersection.addAll(AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ALL);
		//
		for (ICardHolderApplication app : getCardHolderApplications()) {
			intersection.retainAll(((ISignApplication) app)
					.getSupportedEncryptionAlgorithmNames());
		}
		return intersection;
	}

	/**
	 * Same intersection for digest names: {A, B} and {A} leave {A}.
	 */
	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		HashSet<String> intersection = new HashSet<String>();
		intersection.addAll(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		//
		for (ICardHolderApplication app : getCardHolderApplications()) {
			intersection.retainAll(((ISignApplication) app)
					.getSupportedHashAlgorithmNames());
		}
		return intersection;
	}

	/**
	 * Signing needs a selected application implementing ISignApplication. Otherwise
	 * IllegalStateException is thrown.
	 */
	@Override
	public byte[] sign(byte[] paddedDigest) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.sign(paddedDigest);
		}
		throw new IllegalStateException("no application selected");
	}
}
