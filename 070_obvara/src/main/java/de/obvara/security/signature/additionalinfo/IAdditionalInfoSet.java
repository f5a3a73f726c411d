/*
 * Reads and writes string values of additional information within one definition, addressing each
 * entry either by its info object or by its id.
 */
package de.obvara.security.signature.additionalinfo;

public interface IAdditionalInfoSet {

	public IAdditionalInfoDefinition getDefinition();

	public String getValue(IAdditionalInfo info);

	public String getValue(String id);

	public void setValue(IAdditionalInfo info, String value);

	public void setValue(String id, String value);

}
