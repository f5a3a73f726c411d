package de.obvara.security.signature.additionalinfo;

/**
 * Each value can be read or written through an IAdditionalInfo or through a string id.
 */
public interface IAdditionalInfoSet {

	public IAdditionalInfoDefinition getDefinition();

	public Object getValue(IAdditionalInfo info);

	public Object getValue(String id);

	public void setValue(IAdditionalInfo info, Object value);

	public void setValue(String id, Object value);

}
