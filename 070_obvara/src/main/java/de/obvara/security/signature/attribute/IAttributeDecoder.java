/*
 * Turns a not-yet-decoded object into a typed attribute for the OID it reports.
 */
package de.obvara.security.signature.attribute;

import java.io.IOException;

public interface IAttributeDecoder {

	public <A extends IAttribute> A decodeAttribute(Object obj) throws IOException;

	public String getOID();
}
