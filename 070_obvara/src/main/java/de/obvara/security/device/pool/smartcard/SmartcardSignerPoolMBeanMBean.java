package de.obvara.security.device.pool.smartcard;

/**
 * The standard MBean convention requires the implementing class name followed by "MBean".
 */
public interface SmartcardSignerPoolMBeanMBean {

	public int getPending();

	public int getPoolSize();

	/**
	 * The current state of the pool.
	 * 
	 * @return 0 for stopped, 1 for started or 2 for suspended
	 */
	public int getState();

}
