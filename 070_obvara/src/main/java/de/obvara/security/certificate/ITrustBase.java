package de.obvara.security.certificate;

/**
 * Denotes a class that represents a (well known) <em>entity</em> that is
 * trustworthy by itself. It is usually stored explicitly in a separate identity
 * store or trust store.
 * 
 */
public interface ITrustBase {

	/**
	 * An (<b>NLS</b>) label for a presentation.
	 * 
	 */
	public String getLabel();

	/**
	 * A type identifier for this trust base, as distinct from the presentation label.
	 */
	public String getType();

	/**
	 * Return true iff this trust base is accredited for authenticated
	 * communication.
	 * 
	 */
	public boolean isAccredited();
}
