package de.obvara.cloudsuite.gears.report.model.api;

/**
 * Generisches Attribut bei einer PDF-Signatur
 * 
 *
 */
public interface AttributeInfo {

	/**
	 * Type URN of the attribute, e.g. TimestampAttributeInfo.TYPE.
	 */
	public String getType();

	boolean isSigned();

}
