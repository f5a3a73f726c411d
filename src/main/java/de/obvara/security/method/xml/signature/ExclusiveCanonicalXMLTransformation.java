/*
 * Names exclusive canonicalization, without comments, by the W3C URI that getAlgorithm answers.
 */
package de.obvara.security.method.xml.signature;

/**
 * Exclusive XML canonicalization without comments.
 */
public class ExclusiveCanonicalXMLTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/2001/10/xml-exc-c14n#";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
