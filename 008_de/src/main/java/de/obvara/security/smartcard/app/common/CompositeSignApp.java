/*
 * Combines several sign applications into one. Signing and the restriction count go to the
 * selected member when there is one. Without a selection, the restriction count is the smallest
 * positive count among members and signing throws. Supported algorithm and hash names are the
 * intersection over all members, whatever is selected. The encryption algorithm is always reported
 * as RSA.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An ISignApplication implementation that combines several implementations of
 * ISignApplication.
 * 
 */
public class CompositeSignApp extends AbstractCompositeCardHolderApplication
		implements IQSignApplication, IAdvSignApplication {

	public CompositeSignApp(ICardProduct product, ICardConnection cardConnection)
			throws CardApplicationException {
		super(product, cardConnection);
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// ask the others
		int count = -1;
		// Counts of 0 or below are ignored, and -1 means no member has a positive count. Counts 5,
		// 0 and 1 give 1.
		for (ICardHolderApplication application : getCardHolderApplications()) {
			if (((ISignApplication) application).getRestrictionCount() > 0) {
				if (count == -1
						|| count > ((ISignApplication) application)
								.getRestrictionCount()) {
					count = ((ISignApplication) application).getRestrictionCount();
				}
			}
		}
		return count;
	}

	/**
	 * Starts from every known name and keeps only those each member lists. Members listing {A, B}
	 * and {B, C} leave {B}, and with no members the full list comes back. The result is a new
	 * HashSet with no fixed order.
	 */
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// ask the others
		Collection objects = new HashSet();
		objects.addAll(AbstractCardHolderApplication.ENCRYPTION_ALGORITHMS_ALL);
		Iterator i = getCardHolderApplications().iterator();
		while (i.hasNext()) {
			objects.retainAll(((ISignApplication) i.next())
					.getSupportedEncryptionAlgorithmNames());
		}
		return objects;
	}

	/**
	 * Same intersection over hash names, starting from the base class's full digest list. The
	 * selection does not change it.
	 */
	public Collection<String> getSupportedHashAlgorithmNames() {
		// ask the others
		Collection objects = new HashSet();
		objects.addAll(AbstractCardHolderApplication.DIGEST_ALGORITHMS_ALL);
		Iterator i = getCardHolderApplications().iterator();
		while (i.hasNext()) {
			objects.retainAll(((ISignApplication) i.next())
					.getSupportedHashAlgorithmNames());
		}
		return objects;
	}

	public byte[] sign(byte[] bytes) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((ISignApplication) getSelectedApplication()).sign(bytes);
		}
		// Without a selected member there is nothing to sign with, so an unchecked exception is
		// thrown.
		throw new IllegalStateException("no application selected");
	}

}
