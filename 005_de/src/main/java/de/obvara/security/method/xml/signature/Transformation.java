/*
 * Base class for the signature transforms. It carries an optional filter and expression, and turns
 * the algorithm URI reported by the subclass into a JSR 105 Transform through the builder's
 * signature factory.
 */
package de.obvara.security.method.xml.signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;

import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

public abstract class Transformation implements ITransformation {

	private String filter;

	private String expression;

	protected Transformation() {
	}

	protected Transformation(String filter, String expression) {
		super();
		this.filter = filter;
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public String getFilter() {
		return filter;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Passes a null parameter spec, so the filter and expression play no part in the Transform
	 * built here. An unknown algorithm is rethrown as InvalidAlgorithmParameterException, the only
	 * checked exception callers must handle.
	 */
	public Transform toTransform(XMLSignatureContainerBuilder xmlSigner,
			DOMSignContext context) throws InvalidAlgorithmParameterException {
		try {
			return xmlSigner.getSignatureFactory().newTransform(getAlgorithm(),
					(TransformParameterSpec) null);
		} catch (NoSuchAlgorithmException e) {
			throw new InvalidAlgorithmParameterException(e);
		}
	}

}
