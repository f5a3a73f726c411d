package de.obvara.tools.mail;

/**
 * Hands a {@link SimpleMail} to a mail program on the desktop, which may show it to the user
 * before sending.
 */
public abstract class InteractiveMailGateway {

	protected InteractiveMailGateway() {
		super();
	}

	/**
	 * Whether this gateway should be used before others that are available; false here.
	 */
	public boolean isPreferred() {
		return false;
	}

	/**
	 * Sends mail, letting the user edit it first if showDialog is set.
	 */
	public abstract void send(SimpleMail mail, boolean showDialog) throws MailException;

}
