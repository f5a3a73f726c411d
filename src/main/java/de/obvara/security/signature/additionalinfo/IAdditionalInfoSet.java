package de.obvara.security.signature.additionalinfo;

/**
 * Values of additional signature information, by info or info name.
 * <p>
 * Newer form of 070's interface of the same name (values are strings).
 */
public interface IAdditionalInfoSet {

	public IAdditionalInfoDefinition getDefinition();

	public String getValue(IAdditionalInfo info);

	public String getValue(String name);

	public void setValue(IAdditionalInfo info, String value);

	public void setValue(String name, String value);
}
