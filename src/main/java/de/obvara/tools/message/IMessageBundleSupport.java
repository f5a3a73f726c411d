package de.obvara.tools.message;

/**
 * An object that brings its own message texts.
 */
public interface IMessageBundleSupport {

	public IMessageBundle getMessageBundle();

}
