package de.obvara.tools.bean;

import java.util.List;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Holds named objects (beans), each with an optional role.
 */
@ServiceImplementation(BeanContainer.class)
public interface IBeanContainer {

	/**
	 * The bean registered as id if it is a clazz, else null.
	 */
	public <T> T lookupBean(String id, Class<T> clazz);

	/**
	 * All beans that are a clazz, in registration order.
	 */
	public <T> List<T> lookupBeans(Class<T> clazz);

	/**
	 * All beans of role that are a clazz, in registration order.
	 */
	public <T> List<T> lookupBeans(String role, Class<T> clazz);

	public void registerBean(String id, Object bean);

	/**
	 * Register bean as id with role; with a null role the role of the bean class's
	 * {@link BeanComponent} applies.
	 */
	public void registerBean(String id, String role, Object bean);

	public void unregisterBean(String id);

}
