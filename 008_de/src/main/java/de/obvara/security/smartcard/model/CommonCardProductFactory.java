package de.obvara.security.smartcard.model;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;

/**
 * The common super class for all card product factory models.
 * <p>
 * This extends the {@link IElementConfigurable} capabilities with logging
 * aspects.
 */
public abstract class CommonCardProductFactory implements
		ICardProductFactory, IElementConfigurable, IContextSupport {

	private String id;

	private Object context;

	public CommonCardProductFactory() {
		super();
	}

	/**
	 * A missing "id" attribute keeps the current id.
	 */
	public void configure(IElement element) throws ConfigurationException {
		setId(ElementTools.getString(element, "id", getId())); //$NON-NLS-1$
	}

	public Object getContext() {
		return context;
	}

	public String getId() {
		return id;
	}

	/**
	 * Without an id this yields "card product factory null".
	 */
	protected String getLogPrefix() {
		return "card product factory " + getId(); //$NON-NLS-1$
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}

}
