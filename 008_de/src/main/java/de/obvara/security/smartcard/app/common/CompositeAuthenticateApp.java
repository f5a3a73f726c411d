/*
 * Groups several authenticate applications behind one. When a member is selected, each query is
 * answered by that member. Without a selection, algorithm name, challenge length and supported
 * algorithms come from the first member in iteration order. When there are no members these
 * queries give null, 0 or an empty list. The restriction count instead is the smallest positive
 * count among all members. Signing works only through a selected member.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class CompositeAuthenticateApp extends
		AbstractCompositeCardHolderApplication implements
		IAuthenticateApplication {

	public CompositeAuthenticateApp(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		super(product, cardConnection);
	}

	public String getEncryptionAlgorithmName() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getEncryptionAlgorithmName();
		}
		// Every member must implement IAuthenticateApplication, or the cast throws
		// ClassCastException.
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	public int getMaximumChallengeLength() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getMaximumChallengeLength();
		}
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getMaximumChallengeLength();
		}
		return 0;
	}

	public int getRestrictionCount() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getRestrictionCount();
		}
		// ask the others
		int count = -1;
		// Members whose count is 0 or less are skipped, and -1 stays the result if none is
		// positive. For counts 3, 0 and 2, the loop takes 3, skips 0, then lowers to 2.
		for (ICardHolderApplication application : getCardHolderApplications()) {
			if (((IAuthenticateApplication) application).getRestrictionCount() > 0) {
				if (count == -1
						|| count > ((IAuthenticateApplication) application)
								.getRestrictionCount()) {
					count = ((IAuthenticateApplication) application)
							.getRestrictionCount();
				}
			}
		}
		return count;
	}

	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.getSupportedEncryptionAlgorithmNames();
		}
		Iterator i = getCardHolderApplications().iterator();
		if (i.hasNext()) {
			return ((IAuthenticateApplication) i.next())
					.getSupportedEncryptionAlgorithmNames();
		}
		// Collections.EMPTY_LIST is immutable, so callers cannot add to this result.
		return Collections.EMPTY_LIST;
	}

	public byte[] sign(byte[] bytes) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((IAuthenticateApplication) getSelectedApplication())
					.sign(bytes);
		}
		// Unlike the queries, signing has no fallback to the first member. Without a selection it
		// throws an unchecked IllegalStateException rather than a CardApplicationException.
		throw new IllegalStateException("no application selected");
	}
}
