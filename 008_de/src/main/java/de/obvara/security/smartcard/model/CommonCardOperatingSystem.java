package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

/**
 * The default implementation of an operating system model.
 * <p>
 * This specialization adds the common ISO response checking.
 */
public abstract class CommonCardOperatingSystem implements
		ICardOperatingSystem, IElementConfigurable {
	/**
	 * The central capability to map status codes to meaningful exceptions.
	 */
	private static CardResponseHandler cardResponseHandler;

	/**
	 * This must stay above the static block, because line 333 reads it while the class
	 * initializes.
	 */
	private final static MessageBundle Msg = PACKAGE.Messages;

	// initialize the table with generic exceptions without special handling
	static {
		// A single table is shared by every operating system instance and subclass. A status byte
		// 00 is written "0", not "00", to match the hex() form used in lookups.
		cardResponseHandler = new CardResponseHandler();
		// Fallback for any status not matched by a more specific key below.
		cardResponseHandler.addResponseMap("*", "*", "*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				CardStatusCodeException.class, "unknown exception"); //$NON-NLS-1$

		// Keys with a specific instruction are tried before "*" keys. This exempts 62 81 and 62 82
		// for b0 and b2 from the generic fallback.
		cardResponseHandler.addResponseMap("b0", "62", "81", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cardResponseHandler.addResponseMap("b0", "62", "82", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		cardResponseHandler
				.addResponseMap("b2", "62", "81", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cardResponseHandler
				.addResponseMap("b2", "62", "82", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cardResponseHandler
				.addResponseMap("*", "63", "0", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		// "C*" matches any SW2 whose high nibble is C, e.g. 63 C2 looks up "*-63-c*".
		cardResponseHandler
				.addResponseMap("*", "63", "C*", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler
				.addResponseMap("*", "64", "0", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler
				.addResponseMap("*", "64", "1", CardAuthenticationCanceledException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler
				.addResponseMap("*", "64", "2", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler
				.addResponseMap("*", "64", "3", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler
				.addResponseMap("*", "64", "4", CardAuthenticationFailedException.class, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						null);
		cardResponseHandler.addResponseMap("*", "65", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "no information given"); //$NON-NLS-1$ //$NON-NLS-2$
		cardResponseHandler.addResponseMap("*", "65", "81", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"memory failure (unsuccessful change)"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "66", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"the environment cannot be set or modified (no further information)"); //$NON-NLS-1$ //$NON-NLS-2$
		cardResponseHandler.addResponseMap("*", "67", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				CardStatusCodeException.class, "wrong length (no Le field)"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "68", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "no information given"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "68", "81", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "logical channel not supported"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "68", "82", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "secure messaging not supported"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "68", "83", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"final chained command expected"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "68", "84", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "command chaining not supported"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "69", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "no information given"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "81", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"command incompatible with file structure"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "82", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class,
				"security status not satisfied"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "83", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class,
				"authentication method blocked"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "84", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class,
				"referenced data invalidated"); //$NON-NLS-1$
		// For instruction 20 this key is found before the generic "*-69-85" entry on line 331.
		cardResponseHandler.addResponseMap("20", "69", "85", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "69", "85", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				Msg.getString("CommonCardOperatingSystem.6985")); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "86", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"command not allowed (no current EF)"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "87", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"expected secure messaging data objects missing"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "69", "88", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"incorrect secure messaging data objects"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "6A", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "no information given"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "80", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("*", "6A", "81", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "function not supported"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "82", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardFileNotFoundException.class, ""); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "83", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "record not found"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "84", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"not enough memory space in the file"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "85", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"Lc inconsistent with TLV structure"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "86", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "incorrect parameters P1-P2"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "87", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"wrong length of the data in the data field"); //$NON-NLS-1$
		// some non ISO cards...
		cardResponseHandler.addResponseMap("20", "6A", "87", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("24", "6A", "87", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class, null);
		cardResponseHandler.addResponseMap("2c", "6A", "87", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardAuthenticationFailedException.class, null);

		cardResponseHandler.addResponseMap("*", "6A", "88", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "referenced data not found"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "89", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "file already exists"); //$NON-NLS-1$
		cardResponseHandler.addResponseMap("*", "6A", "8A", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "DF name already exists"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "6B", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"wrong parameters (offset outside the EF)"); //$NON-NLS-1$

		// "*" as SW2 matches any second status byte after SW1 6C.
		cardResponseHandler.addResponseMap("*", "6C", "*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "wrong length"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "6D", "*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class,
				"instruction code not supported or invalid"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "6E", "*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "class not supported"); //$NON-NLS-1$

		cardResponseHandler.addResponseMap("*", "6F", "*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				CardStatusCodeException.class, "no precise diagnosis"); //$NON-NLS-1$

		// A 9000 response hits the exact "*-90-0" entry first. Other 90xx responses fall back to
		// this wildcard.
		cardResponseHandler.addResponseMap("*", "90", "*", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cardResponseHandler.addResponseMap("*", "90", "0", null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static final Logger Log = PACKAGE.Log;

	private String manufacturer = null;

	private String id;

	private final ISOCommandSet commandSet;

	/**
	 * The abstract factory runs during construction, before the subclass's own fields are
	 * initialized. Implementations must not rely on those fields.
	 */
	public CommonCardOperatingSystem() {
		super();
		commandSet = createCommandSet();
	}

	public void checkResponse(RequestAPDU apdu, ResponseAPDU response)
			throws CardApplicationException {
		cardResponseHandler.checkResponse(apdu, response);
	}

	public void configure(IElement element) throws ConfigurationException {
		// A missing attribute keeps the current value.
		setId(ElementTools.getString(element, "id", getId())); //$NON-NLS-1$
		setManufacturer(ElementTools.getString(element, "manufacturer", //$NON-NLS-1$
				getManufacturer()));
	}

	/**
	 * The command factory for this operating system model.
	 * 
	 * @return ISOCommandSet
	 */
	protected abstract ISOCommandSet createCommandSet();

	public <T extends ICommand> T getCommand(Class<T> clazz) {
		return getCommandSet().getCommand(clazz);
	}

	/**
	 * The command factory for this operating system model.
	 * 
	 * @return ISOCommandSet
	 */
	protected ISOCommandSet getCommandSet() {
		return commandSet;
	}

	public String getId() {
		return id;
	}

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
