/*
 * Factory base whose presentation texts all default to the class name: description, tip and
 * toString all route through getLabel, so overriding getLabel changes every one of them.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.presentation.IPresentationSupport;

/**
 * A common factory super class.
 * 
 * 
 */
public abstract class CommonCardletFactory implements IFunctorFactory,
		IPresentationSupport {

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return getClass().getName();
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
