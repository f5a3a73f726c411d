package de.obvara.tools.el.model;

import de.obvara.tools.el.evaluator.ExpressionEvaluator;

import jakarta.el.ELException;
import jakarta.el.ExpressionFactory;
import jakarta.el.StandardELContext;
import jakarta.el.ValueExpression;

/**
 * A parsed expression of the Jakarta Expression Language, e.g.
 * <code>certificate.subject == 'CN=Test' and certificate.usage != null</code>. Text without
 * "${" or "#{" is taken as the body of one "${...}" expression.
 */
public class Expression {

	static private ExpressionFactory factory;

	static synchronized protected ExpressionFactory getFactory() {
		if (factory == null) {
			factory = ExpressionFactory.newInstance();
		}
		return factory;
	}

	/**
	 * Parse <code>text</code>.
	 */
	static public Expression parse(String text) throws ExpressionParserException {
		if (text == null) {
			throw new ExpressionParserException("no expression", null); //$NON-NLS-1$
		}
		String source = text.contains("${") || text.contains("#{") ? text : "${" + text + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			ExpressionFactory expressionFactory = getFactory();
			ValueExpression expression = expressionFactory.createValueExpression(
					new StandardELContext(expressionFactory), source, Object.class);
			return new Expression(text, expression);
		} catch (ELException | IllegalArgumentException e) {
			throw new ExpressionParserException("invalid expression '" + text + "' (" + e.getMessage() + ")", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	final private String text;

	final private ValueExpression valueExpression;

	protected Expression(String text, ValueExpression valueExpression) {
		super();
		this.text = text;
		this.valueExpression = valueExpression;
	}

	/**
	 * Evaluate this expression with the evaluator's bindings.
	 * 
	 * @throws ELException
	 *             if the evaluation fails
	 */
	public Object accept(ExpressionEvaluator evaluator) {
		return evaluator.evaluate(valueExpression);
	}

	@Override
	public String toString() {
		return text;
	}
}
