/*
 * A card product factory that never produces anything: createInstance always returns null, getId
 * returns null, and the declared result type is ICardProduct.
 */
package de.obvara.security.smartcard.model;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Card product factory that never creates a product.
 * 
 */
public class CardProductFactory implements IFactory<ICardProduct> {

	@Override
	public ICardProduct createInstance(IArgs args) throws ObjectCreationException {
		return null;
	}

	public String getId() {
		return null;
	}

	public Class<ICardProduct> getResultType() {
		return ICardProduct.class;
	}

}
