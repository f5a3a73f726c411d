/*
 * Filter that decides acceptance by evaluating a parsed expression against the certificate. The
 * certificate is exposed to the expression as the variable certificate through an
 * X509CertificateResolver.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.el.evaluator.ExpressionEvaluator;
import de.obvara.tools.el.model.Expression;
import de.obvara.tools.el.model.ExpressionParserException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class X509CertificateQuery implements IX509CertificateFilter {

	final private Expression expr;

	/**
	 * Parses the text once, up front; a parse error is rethrown as ObjectCreationException, so
	 * callers never receive a query holding a bad expression.
	 */
	public static X509CertificateQuery create(String expr)
			throws ObjectCreationException {
		try {
			Expression compiled = Expression.parse(expr);
			return new X509CertificateQuery(compiled);
		} catch (ExpressionParserException e) {
			throw new ObjectCreationException(e);
		}
	}

	public X509CertificateQuery(Expression expr) {
		super();
		this.expr = expr;
	}

	/*
	 * @see
	 * de.obvara.security.certificate.filter.IX509CertificateFilter#accept
	 * (de.obvara.security.certificate.IX509Certificate)
	 */
	public boolean accept(IX509Certificate certificate) {
		// A fresh binding and evaluator are made per call, so no state carries over between
		// certificates.
		IArgs bindings = Args.create();
		bindings.put("certificate", new X509CertificateResolver(certificate));
		ExpressionEvaluator expressionEvaluator = ExpressionEvaluator
				.create(bindings);
		try {
			Object result = expr.accept(expressionEvaluator);
			// The registry converts the result to Boolean. Any failure, including a null
			// conversion result that fails to unbox at the return, rejects the certificate rather
			// than raising an exception.
			Boolean b = (Boolean) ConverterRegistry.get().convert(result,
					Boolean.class);
			return b;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the compiled expression the filter was built with.
	 */
	public Expression getExpr() {
		return expr;
	}

	/**
	 * Queries never demand non-repudiation, whatever the expression tests.
	 */
	@Override
	public boolean isX509NonRepudiation() {
		return false;
	}
	
}
