package de.obvara.tools.expression;

import de.obvara.tools.functor.IArgs;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolves expressions from the properties of an object: the first name of the expression is a
 * property given by a public method marked {@link ResolveProperty} or a public bean getter
 * ("label" by <code>getLabel()</code> or <code>isLabel()</code>); the rest of the path is
 * resolved in its value. An expression whose first name is no property goes to the method
 * marked {@link ResolveAny}, if there is one.
 * <p>
 * A getter that throws gives an {@link EvaluationException} caused by the
 * {@link InvocationTargetException}.
 */
public class ReflectiveResolver implements IStringEvaluator {

	/**
	 * The properties and the "any" method of a class.
	 */
	static private class ClassInfo {

		final Map<String, Method> properties = new HashMap<>();

		Method any;
	}

	static private final Map<Class<?>, ClassInfo> INFOS = new ConcurrentHashMap<>();

	static private <A extends java.lang.annotation.Annotation> A findAnnotation(Class<?> clazz, Method method,
			Class<A> type) {
		A result = method.getAnnotation(type);
		if (result != null || clazz == null) {
			return result;
		}
		try {
			result = clazz.getDeclaredMethod(method.getName(), method.getParameterTypes()).getAnnotation(type);
			if (result != null) {
				return result;
			}
		} catch (NoSuchMethodException e) {
			// not declared here
		}
		if (clazz.getSuperclass() != null) {
			result = findAnnotation(clazz.getSuperclass(), method, type);
		}
		for (Class<?> each : clazz.getInterfaces()) {
			if (result != null) {
				break;
			}
			result = findAnnotation(each, method, type);
		}
		return result;
	}

	static private ClassInfo getInfo(Class<?> clazz) {
		return INFOS.computeIfAbsent(clazz, ReflectiveResolver::createInfo);
	}

	static private ClassInfo createInfo(Class<?> clazz) {
		ClassInfo info = new ClassInfo();
		Map<String, Method> annotated = new HashMap<>();
		for (Method method : clazz.getMethods()) {
			if (Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			if (method.getParameterCount() == 0) {
				ResolveProperty property = findAnnotation(clazz, method, ResolveProperty.class);
				if (property != null) {
					annotated.put(property.property(), method);
					continue;
				}
				String name = method.getName();
				if (name.equals("getClass") || method.getReturnType() == void.class) { //$NON-NLS-1$
					continue;
				}
				if (name.startsWith("get") && name.length() > 3) { //$NON-NLS-1$
					info.properties.putIfAbsent(Introspector.decapitalize(name.substring(3)), method);
				} else if (name.startsWith("is") && name.length() > 2 //$NON-NLS-1$
						&& (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
					info.properties.putIfAbsent(Introspector.decapitalize(name.substring(2)), method);
				}
			} else if (method.getParameterCount() == 2 && method.getParameterTypes()[0] == String.class
					&& method.getParameterTypes()[1] == IArgs.class
					&& findAnnotation(clazz, method, ResolveAny.class) != null) {
				info.any = method;
			}
		}
		// marked properties win over getters of the same name
		info.properties.putAll(annotated);
		for (Method method : info.properties.values()) {
			method.trySetAccessible();
		}
		if (info.any != null) {
			info.any.trySetAccessible();
		}
		return info;
	}

	final private Object object;

	public ReflectiveResolver(Object object) {
		super();
		this.object = object;
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (expression == null || object == null) {
			throw new EvaluationException("can't evaluate '" + expression + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ClassInfo info = getInfo(object.getClass());
		String name = StringEvaluatorTools.head(expression);
		Method method = info.properties.get(name);
		if (method != null) {
			Object value;
			try {
				value = method.invoke(object);
			} catch (InvocationTargetException e) {
				throw new EvaluationException("'" + name + "' of " + object.getClass().getName() //$NON-NLS-1$ //$NON-NLS-2$
						+ " failed: " + e.getTargetException(), e); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				throw new EvaluationException("'" + name + "' of " + object.getClass().getName() //$NON-NLS-1$ //$NON-NLS-2$
						+ " is not accessible", e); //$NON-NLS-1$
			}
			return StringEvaluatorTools.navigate(value, StringEvaluatorTools.tail(expression), args);
		}
		if (info.any != null) {
			try {
				return info.any.invoke(object, expression, args);
			} catch (InvocationTargetException e) {
				if (e.getTargetException() instanceof EvaluationException) {
					throw (EvaluationException) e.getTargetException();
				}
				throw new EvaluationException("can't evaluate '" + expression + "': " + e.getTargetException(), e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IllegalAccessException e) {
				throw new EvaluationException("can't evaluate '" + expression + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		throw new EvaluationException("no property '" + name + "' in " + object.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
