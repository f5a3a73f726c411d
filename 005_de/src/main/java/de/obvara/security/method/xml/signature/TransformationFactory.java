/*
 * Creates transformation objects from an XML signature algorithm URI. A table held by each
 * instance maps every supported URI to a Transformation subclass. That subclass is instantiated
 * reflectively and then given the caller's filter and expression.
 */
package de.obvara.security.method.xml.signature;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TransformationFactory {

	/**
	 * Filled by the instance initializer below, so each factory gets its own table; any URI not
	 * listed there is rejected by createTransformation.
	 */
	private Map<String, Class<? extends Transformation>> transformations = new HashMap<String, Class<? extends Transformation>>();

	{
		transformations.put("http://www.w3.org/2000/09/xmldsig#base64",
				Base64Transformation.class);
		transformations.put("http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
				CanonicalXMLTransformation.class);
		transformations.put(
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				CanonicalXMLWithCommentsTransformation.class);
		transformations.put(
				"http://www.w3.org/2000/09/xmldsig#enveloped-signature",
				EnvelopedSignatureTransformation.class);
		transformations.put("http://www.w3.org/2001/10/xml-exc-c14n#",
				ExclusiveCanonicalXMLTransformation.class);
		transformations.put(
				"http://www.w3.org/2001/10/xml-exc-c14n#WithComments",
				ExclusiveCanonicalXMLWithCommentsTransformation.class);
		transformations.put("http://www.w3.org/TR/1999/REC-xpath-19991116",
				XPathTransformation.class);
		transformations.put("http://www.w3.org/2002/06/xmldsig-filter2",
				XPath2Transformation.class);
	}

	public TransformationFactory() {
		super();
	}

	/**
	 * Each call returns a new object. The mapped class needs an accessible no-argument
	 * constructor; if newInstance fails, the error surfaces as an unchecked IllegalStateException,
	 * while an unlisted URI gives NoSuchAlgorithmException. Filter and expression are stored as
	 * passed, including null.
	 */
	public ITransformation createTransformation(String algorithm,
			String filter, String expression) throws NoSuchAlgorithmException {
		Class<? extends Transformation> clazz = transformations.get(algorithm);
		if (clazz == null) {
			throw new NoSuchAlgorithmException("Unknown algorithm:" + algorithm);
		}
		Transformation transform;
		try {
			transform = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		transform.setFilter(filter);
		transform.setExpression(expression);
		return transform;
	}

}
