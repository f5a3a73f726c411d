package de.obvara.security.device.common;

/**
 * A delegating mixin that can be used to implement delegation to a "real"
 * {@link IRestrictedDevice} instance.
 * 
 */
public class DelegatingRestrictedDevice implements IRestrictedDevice {

	/**
	 * Every call is forwarded, and this class holds no state of its own. A null wrapped makes
	 * every method throw NullPointerException.
	 */
	private final IRestrictedDevice wrapped;

	/**
	 * Construct a new mixin based on the "real" {@link IRestrictedDevice}
	 * provided in ctor.
	 * 
	 * @param wrapped
	 */
	public DelegatingRestrictedDevice(IRestrictedDevice wrapped) {
		this.wrapped = wrapped;
	}

	public int getRestrictionCount() {
		return wrapped.getRestrictionCount();
	}

	public int getRestrictionTime() {
		return wrapped.getRestrictionTime();
	}

	public void setRestrictionCount(int count) {
		wrapped.setRestrictionCount(count);
	}

	public void setRestrictionTime(int time) {
		wrapped.setRestrictionTime(time);
	}

}
