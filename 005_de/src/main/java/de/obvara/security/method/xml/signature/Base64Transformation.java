/*
 * Transformation that reports the XML Signature base64 transform URI.
 */
package de.obvara.security.method.xml.signature;

public class Base64Transformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
