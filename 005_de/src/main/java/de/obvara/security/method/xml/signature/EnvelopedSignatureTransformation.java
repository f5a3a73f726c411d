/*
 * Transformation that reports the XML Signature enveloped-signature transform URI.
 */
package de.obvara.security.method.xml.signature;

public class EnvelopedSignatureTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
