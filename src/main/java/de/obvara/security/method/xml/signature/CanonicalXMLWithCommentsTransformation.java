package de.obvara.security.method.xml.signature;

/**
 * Inclusive XML canonicalization (C14N 1.0) that keeps comments in the digested output.
 */
public class CanonicalXMLWithCommentsTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
