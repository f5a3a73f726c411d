/*
 * Transformation that reports the exclusive XML canonicalization with comments URI.
 */
package de.obvara.security.method.xml.signature;

public class ExclusiveCanonicalXMLWithCommentsTransformation extends Transformation {

	public static final String ALGORITHM = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

}
