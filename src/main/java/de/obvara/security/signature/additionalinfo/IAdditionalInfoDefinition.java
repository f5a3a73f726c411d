package de.obvara.security.signature.additionalinfo;

/**
 * The kinds of additional information a signature format supports.
 * <p>
 * Newer form of 070's interface of the same name (iterable, typed).
 */
public interface IAdditionalInfoDefinition extends Iterable<IAdditionalInfo> {

	public boolean isEmpty();
}
