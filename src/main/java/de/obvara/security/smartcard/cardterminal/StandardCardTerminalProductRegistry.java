package de.obvara.security.smartcard.cardterminal;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

/**
 * The card terminal products registered as beans ({@link ICardTerminalProduct}).
 */
public class StandardCardTerminalProductRegistry implements ICardTerminalProductRegistry {

	public List<ICardTerminalProduct> getCardTerminalProducts() {
		return BeanContainer.get().lookupBeans(ICardTerminalProduct.class);
	}

}
