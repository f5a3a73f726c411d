package de.obvara.security.app;

import de.obvara.security.device.IDeviceProvider;

/**
 * The common {@link ISecurityApplicationDescriptor} implementation.
 * 
 */
public class CommonSecurityApplicationDescriptor<A extends ISecurityApplication>
		implements ISecurityApplicationDescriptor<A> {

	// the policy for using the application
	private ISecurityApplicationPolicy<A> policy;

	// the provider to check for application support
	private IDeviceProvider<?> deviceProvider;

	// the handled application type
	private Class<A> type;

	/**
	 * All fields start null, so setPolicy, setProvider and setType must be called before the
	 * getters return usable values.
	 */
	public CommonSecurityApplicationDescriptor() {
		super();
	}

	@Override
	public ISecurityApplicationPolicy<A> getPolicy() {
		return policy;
	}

	@Override
	public IDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public Class<A> getType() {
		return type;
	}

	public void setPolicy(ISecurityApplicationPolicy<A> policy) {
		this.policy = policy;
	}

	/**
	 * Although named setProvider, this fills the value that getDeviceProvider returns.
	 */
	public void setProvider(IDeviceProvider<?> provider) {
		this.deviceProvider = provider;
	}

	public void setType(Class<A> type) {
		this.type = type;
	}

}
