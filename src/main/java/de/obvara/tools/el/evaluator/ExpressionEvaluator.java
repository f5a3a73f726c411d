package de.obvara.tools.el.evaluator;

import de.obvara.tools.functor.IArgs;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import jakarta.el.ELContext;
import jakarta.el.ELResolver;
import jakarta.el.ExpressionFactory;
import jakarta.el.StandardELContext;
import jakarta.el.ValueExpression;

/**
 * Evaluates {@link de.obvara.tools.el.model.Expression}s: top level names are looked up in the
 * bindings, properties of the values are read through their bean getters, maps, lists and
 * arrays.
 */
public class ExpressionEvaluator {

	/**
	 * Resolves the top level names from the bindings (read only).
	 */
	static protected class ArgsResolver extends ELResolver {

		final private IArgs bindings;

		protected ArgsResolver(IArgs bindings) {
			super();
			this.bindings = bindings;
		}

		@Override
		public Class<?> getCommonPropertyType(ELContext context, Object base) {
			return base == null ? String.class : null;
		}

		@Deprecated
		public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
			return null;
		}

		@Override
		public Class<?> getType(ELContext context, Object base, Object property) {
			if (isBound(base, property)) {
				context.setPropertyResolved(base, property);
			}
			return null;
		}

		@Override
		public Object getValue(ELContext context, Object base, Object property) {
			if (isBound(base, property)) {
				context.setPropertyResolved(base, property);
				return bindings.get((String) property);
			}
			return null;
		}

		protected boolean isBound(Object base, Object property) {
			return base == null && property instanceof String && bindings.isDefined((String) property);
		}

		@Override
		public boolean isReadOnly(ELContext context, Object base, Object property) {
			if (isBound(base, property)) {
				context.setPropertyResolved(base, property);
				return true;
			}
			return false;
		}

		@Override
		public void setValue(ELContext context, Object base, Object property, Object value) {
			// read only
		}
	}

	/**
	 * An evaluator whose expressions see the entries of <code>bindings</code>.
	 */
	static public ExpressionEvaluator create(IArgs bindings) {
		return new ExpressionEvaluator(bindings);
	}

	static private ExpressionFactory factory;

	static synchronized protected ExpressionFactory getFactory() {
		if (factory == null) {
			factory = ExpressionFactory.newInstance();
		}
		return factory;
	}

	final private StandardELContext context;

	protected ExpressionEvaluator(IArgs bindings) {
		super();
		context = new StandardELContext(getFactory());
		context.addELResolver(new ArgsResolver(bindings));
	}

	/**
	 * The value of the expression in the context of this evaluator.
	 */
	public Object evaluate(ValueExpression expression) {
		return expression.getValue(context);
	}
}
