package de.obvara.security.smartcard.model;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;

/**
 * The basic implementation for {@link ICardProductFactory}.
 */
public abstract class CommonCardProductFactory implements ICardProductFactory, IArgsConfigurable {

	private String id;

	/**
	 * Configure from args.
	 * 
	 * @param args
	 * @throws ArgsConfigurationException
	 */
	public void configure(IArgs args) throws ArgsConfigurationException {
		// Without an "id" key the current id is kept.
		setId(ArgTools.getString(args, "id", getId()));
	}

	/**
	 * @return The id for this factory.
	 */
	@Override
	public String getId() {
		return id;
	}

	protected String getLogPrefix() {
		// An id "x" gives "card product factory x". An unset id gives "card product factory null".
		return "card product factory " + getId();
	}

	public void setId(String id) {
		this.id = id;
	}

}
