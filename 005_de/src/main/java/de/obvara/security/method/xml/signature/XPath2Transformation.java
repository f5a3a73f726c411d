/*
 * Produces an XPath Filter 2.0 transform from a filter name and an XPath expression. toTransform
 * first makes sure the filter2 namespace has a prefix in the sign context. It then maps the filter
 * name to an XPathType operation and builds a transform with one XPathType through the builder's
 * signature factory.
 */
package de.obvara.security.method.xml.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.XPathFilter2ParameterSpec;
import javax.xml.crypto.dsig.spec.XPathType;

public class XPath2Transformation extends Transformation {
	/**
	 * Maps the accepted filter names to operations; the lookup is case-sensitive, so only these
	 * three lower-case names work.
	 */
	static Map<String, XPathType.Filter> xPath2FilterLookup = new HashMap<String, XPathType.Filter>(3);

	static {
		xPath2FilterLookup.put("intersect", XPathType.Filter.INTERSECT);
		xPath2FilterLookup.put("subtract", XPathType.Filter.SUBTRACT);
		xPath2FilterLookup.put("union", XPathType.Filter.UNION);
	}

	public static final String ALGORITHM = "http://www.w3.org/2002/06/xmldsig-filter2";

	public XPath2Transformation() {
		super();
	}

	public XPath2Transformation(final String filter, final String expression) {
		super(filter, expression);
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

	@Override
	public Transform toTransform(XMLSignatureContainerBuilder xmlSigner, DOMSignContext context)
			throws InvalidAlgorithmParameterException {
		String nsPrefix = context.getParent().lookupPrefix(ALGORITHM);
		// A prefix already mapped in the context wins; otherwise the one declared on the parent is
		// used, and "xf" is the fallback when neither exists.
		nsPrefix = context.getNamespacePrefix(ALGORITHM, nsPrefix);
		context.putNamespacePrefix(ALGORITHM, nsPrefix == null ? "xf" : nsPrefix);
		try {
			XPathType.Filter xpath2filter = xPath2FilterLookup.get(getFilter());
			if (xpath2filter == null) {
				// An unknown or null filter name gives null from the lookup and fails here before
				// any transform is built.
				throw new InvalidAlgorithmParameterException("Unsupported XPath Filter 2.0 operation: " + getFilter());
			}
			// The expression gets an empty namespace map, so any prefixes it uses must resolve
			// from the document context.
			XPathType xpathType = new XPathType(getExpression(), xpath2filter, Collections.emptyMap());
			XPathFilter2ParameterSpec xpath2Para = new XPathFilter2ParameterSpec(Collections.singletonList(xpathType));
			return xmlSigner.getSignatureFactory().newTransform(getAlgorithm(), xpath2Para);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(e.getLocalizedMessage(), e);
		}
	}
}
