/*
 * Produces an XPath 1.0 filter transform from an expression alone, since it has no filter
 * operation. The expression is given an empty namespace map, and a missing algorithm in the
 * signature factory is rethrown as InvalidAlgorithmParameterException.
 */
package de.obvara.security.method.xml.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;

public class XPathTransformation extends Transformation {
	public static final String ALGORITHM = "http://www.w3.org/TR/1999/REC-xpath-19991116";

	public XPathTransformation() {
		super();
	}

	public XPathTransformation(final String expression) {
		// The filter is passed as null because XPath 1.0 filtering has no intersect, subtract or
		// union choice.
		super(null, expression);
	}

	@Override
	public String getAlgorithm() {
		return ALGORITHM;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Transform toTransform(XMLSignatureContainerBuilder xmlSigner, DOMSignContext context)
			throws InvalidAlgorithmParameterException {
		try {
			XPathFilterParameterSpec xpathPara = new XPathFilterParameterSpec(getExpression(), Collections.emptyMap());
			return xmlSigner.getSignatureFactory().newTransform(getAlgorithm(), xpathPara);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(e.getLocalizedMessage(), e);
		}

	}
}
