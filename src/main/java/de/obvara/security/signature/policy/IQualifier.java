package de.obvara.security.signature.policy;

/**
 * A qualifier of a signature policy id or a commitment type indication, identified by its OID.
 */
public interface IQualifier {

	/**
	 * A display name of the qualifier type.
	 */
	public String getLabel();

	public String getOID();

	/**
	 * The value of the qualifier as readable text.
	 */
	public String getStringValue();
}
