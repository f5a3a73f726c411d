package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.model.ICardApplication;

/**
 * Decides which card applications a detector keeps.
 */
public interface ICardApplicationFilter {

	public boolean accept(ICardApplication application);

}
