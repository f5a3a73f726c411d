/*
 * Holds one configured remote signing device: configure reads the customer name, the service and
 * the service address from the args through the provider's static helpers and stores them.
 * getServiceAddress falls back to the environment address while no address is set. A health
 * monitor probing the service is built only when args are given.
 */
package de.obvara.security.device.ais.device;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.IArgs;

/**
 * A sign device that connects to the Dorvovex Ais service
 */
@FactoredBy(factory = AisDeviceProvider.class)
public class AisDevice extends CommonDevice<AisDeviceProvider> {

	/**
	 * License product id that the provider passes to LicenseTools when declaring its license
	 * product.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.ais";

	private IDigitalSignatureService service;

	private String serviceAddress;

	private String customerName;

	/**
	 * Instances are created by the provider's basicCreateInstance, using the id from the args as
	 * the name.
	 */
	protected AisDevice(AisDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	@Override
	public void configure(IArgs args) throws Exception {
		super.configure(args);
		setCustomerName(AisDeviceProvider.getCustomerName(args));
		// The service is either taken as a ready object or built from nested args, which can fail
		// while creating the SSL context; an absent service entry stores null.
		setService(AisDeviceProvider.getService(args));
		setServiceAddress(AisDeviceProvider.getServiceAddress(args));
	}

	@Override
	protected IHealthMonitor createHealthMonitor(IArgs args) {
		// Without args the parent's monitor is used; otherwise the AIS monitor's setArgs throws if
		// the args hold no SSL context.
		if (args == null) {
			return super.createHealthMonitor(args);
		}
		AisHealthMonitor monitor = new AisHealthMonitor();
		monitor.setArgs(args);
		return monitor;
	}

	public String getCustomerName() {
		return customerName;
	}

	public IDigitalSignatureService getService() {
		return service;
	}

	public String getServiceAddress() {
		// The fallback is read from the environment on every call and never cached, so a later
		// setServiceAddress(null) restores it.
		if (serviceAddress == null) {
			return AisEnvironment.get().getServiceAddress();
		}
		return serviceAddress;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setService(IDigitalSignatureService service) {
		this.service = service;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}
}
