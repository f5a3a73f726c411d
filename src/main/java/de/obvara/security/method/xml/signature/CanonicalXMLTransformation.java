/*
 * Names the inclusive C14N 1.0 algorithm, without comments, by the W3C URI that getAlgorithm
 * answers.
 */
package de.obvara.security.method.xml.signature;

/**
 * Inclusive XML canonicalization (C14N 1.0) without comments.
 */
public class CanonicalXMLTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
