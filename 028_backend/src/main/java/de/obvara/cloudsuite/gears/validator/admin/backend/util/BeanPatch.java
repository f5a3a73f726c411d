/*
 * Copies entries of a name-to-value map onto a bean through its setters. Names added via ignore,
 * names without a property descriptor, and values the setter cannot take are skipped silently.
 * ignore must be called before applyTo to take effect.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.FatalBeanException;
import org.springframework.util.ClassUtils;

public class BeanPatch {
	private Map<String, Object> values;
	private Set<String> ignored = new HashSet<>();
	
	public BeanPatch(Map<String, Object> values) {
		this.values = values;
	}
	
	public BeanPatch ignore(String... propertyNames) {
		Collections.addAll(ignored, propertyNames);
		
		return this;
	}
	
	/**
	 * Each map entry is handled on its own, so one unknown key does not stop the others from being
	 * written.
	 */
	public void applyTo(Object target) {
		Class<?> type = target.getClass();
		
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			String name = entry.getKey();
			
			if (!ignored.contains(name)) {
				PropertyDescriptor property = BeanUtils.getPropertyDescriptor(type, name);
				if (property != null) {
					Object value = entry.getValue();
					
					if (canWrite(property, value)) {
						write(target, property, value);
					}
				}
			}
		}
	}
	
	/**
	 * The setter must exist and its declaring class must be public. null is refused for primitive
	 * parameters. ClassUtils.isAssignable accepts wrapper-to-primitive, so an Integer value can go
	 * into an int setter.
	 */
	private boolean canWrite(PropertyDescriptor property, Object value) {
		Method writeMethod = property.getWriteMethod();
		if (writeMethod == null || !Modifier.isPublic(writeMethod.getDeclaringClass().getModifiers())) {
			return false;
		}
		
		Class<?> targetType = writeMethod.getParameterTypes()[0];
		if (targetType.isPrimitive() && value == null) {
			return false;
		}
		
		return value == null || ClassUtils.isAssignable(targetType, value.getClass());
	}
	
	private void write(Object target, PropertyDescriptor property, Object value) {
		try {
			Method writeMethod = property.getWriteMethod();
			// Any reflection failure, including an exception thrown by the setter itself, is
			// rethrown as a FatalBeanException naming the property.
			writeMethod.invoke(target, value);
		} catch (Exception exception) {
			throw new FatalBeanException(String.format("Could not apply property '%s'", property.getName()));
		}
	}
}
