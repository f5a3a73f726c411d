package de.obvara.tools.prompter;

/**
 * Something that asks the user (a password provider, a dialog) and can be told the title and the
 * message to show. A title or message is an {@link de.obvara.tools.message.IMessage} or a
 * string; <code>null</code> clears it.
 */
public interface IPrompter {

	public void setMessage(Object message);

	public void setTitle(Object title);

}
