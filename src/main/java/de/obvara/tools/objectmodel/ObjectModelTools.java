package de.obvara.tools.objectmodel;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.IInvocationSupport;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

/**
 * Calls methods of objects by name with args.
 * <p>
 * A receiver that is an {@link IInvocationSupport} answers the call itself. Otherwise the public
 * method of that name (the first letter's case ignored) is called: one taking an {@link IArgs}
 * gets args; an {@link InvocableMethod} gets for each parameter the argument its
 * {@link InvocableArgument} names; one without parameters is called without.
 */
public class ObjectModelTools {

	static private Object[] bindArguments(Method method, IArgs args) {
		Class<?>[] types = method.getParameterTypes();
		if (types.length == 1 && types[0] == IArgs.class) {
			return new Object[] { args };
		}
		if (types.length == 0) {
			return new Object[0];
		}
		if (!method.isAnnotationPresent(InvocableMethod.class)) {
			return null;
		}
		Annotation[][] annotations = method.getParameterAnnotations();
		Object[] result = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			InvocableArgument argument = null;
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof InvocableArgument) {
					argument = (InvocableArgument) annotation;
				}
			}
			if (argument == null) {
				return null;
			}
			Object value = args == null ? null : args.get(argument.name());
			if (value != null && !box(types[i]).isInstance(value)) {
				return null;
			}
			result[i] = value;
		}
		return result;
	}

	static private Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}

	/**
	 * Call the method name of receiver with args (see the class comment).
	 */
	static public Object invoke(Object receiver, String name, IArgs args) throws MethodException {
		if (receiver instanceof IInvocationSupport) {
			return ((IInvocationSupport) receiver).invoke(name, args);
		}
		return invokeReflective(receiver, name, args);
	}

	/**
	 * Call the method name of receiver with args by reflection, also when the receiver is an
	 * {@link IInvocationSupport} that hands its calls on to here. The dispatcher of the receiver's
	 * events is not told of the call.
	 */
	static public Object invokeIntercept(Object receiver, Object dispatcher, String name, IArgs args)
			throws MethodException {
		return invokeReflective(receiver, name, args);
	}

	static private Object invokeReflective(Object receiver, String name, IArgs args) throws MethodException {
		if (receiver == null || name == null || name.isEmpty()) {
			throw new MethodException("method '" + name + "' has no receiver"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (Method method : receiver.getClass().getMethods()) {
			if (!matches(method.getName(), name)) {
				continue;
			}
			Object[] values = bindArguments(method, args);
			if (values == null) {
				continue;
			}
			try {
				return method.invoke(receiver, values);
			} catch (InvocationTargetException e) {
				throw new MethodExecutionException(name, e.getCause());
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new MethodExecutionException(name, e);
			}
		}
		throw new MethodException("method '" + name + "' not found in " //$NON-NLS-1$ //$NON-NLS-2$
				+ receiver.getClass().getName());
	}

	static private boolean matches(String methodName, String name) {
		if (methodName.length() != name.length()) {
			return false;
		}
		return Character.toLowerCase(methodName.charAt(0)) == Character.toLowerCase(name.charAt(0))
				&& methodName.regionMatches(1, name, 1, name.length() - 1);
	}

	private ObjectModelTools() {
	}

}
