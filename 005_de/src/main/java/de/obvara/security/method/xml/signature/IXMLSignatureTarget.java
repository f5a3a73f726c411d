/*
 * Marker subtype of ISignatureTarget that adds no methods.
 */
package de.obvara.security.method.xml.signature;

public interface IXMLSignatureTarget extends ISignatureTarget {
	// marker
}
