/*
 * Base for card operating system models: an id and manufacturer that can be set through setters or
 * argument configuration, plus an ISO command set built once by the subclass. Command lookups are
 * passed straight to that command set.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;

import java.util.logging.Logger;

/**
 * The basic implementation for {@link ICardOperatingSystem}.
 */
public abstract class CommonCardOperatingSystem implements ICardOperatingSystem, IArgsConfigurable {
	private String manufacturer = null;

	private String id;

	private final ISOCommandSet commandSet;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * createCommandSet runs inside this constructor, before the subclass's field initializers and
	 * constructor body, so an override must not depend on the subclass's instance fields.
	 */
	public CommonCardOperatingSystem() {
		commandSet = createCommandSet();
	}

	/**
	 * Configure from args.
	 * 
	 * @param args
	 * @throws ArgsConfigurationException
	 */
	public void configure(IArgs args) throws ArgsConfigurationException {
		// The current id and manufacturer are passed to ArgTools.getString as defaults, and id is
		// read before manufacturer.
		setId(ArgTools.getString(args, "id", getId()));
		setManufacturer(ArgTools.getString(args, "manufacturer", getManufacturer()));
	}

	protected abstract ISOCommandSet createCommandSet();

	@Override
	public <T extends ICommand> T getCommand(Class<T> c) {
		return getCommandSet().getCommand(c);
	}

	protected ISOCommandSet getCommandSet() {
		return commandSet;
	}

	/**
	 * @return Returns the id.
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * @return Returns the manufacturer.
	 */
	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

}
