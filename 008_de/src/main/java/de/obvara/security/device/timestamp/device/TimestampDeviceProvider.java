package de.obvara.security.device.timestamp.device;

import de.obvara.security.device.common.CompositeDeviceProvider;
import de.obvara.tools.factory.Outlet;

public class TimestampDeviceProvider extends CompositeDeviceProvider {

	public static TimestampDeviceProvider PROVIDER = new TimestampDeviceProvider();

	public TimestampDeviceProvider() {
		super(TimestampDeviceProvider.class.getName());
		// init runs inside the constructor. A subclass override therefore runs before that
		// subclass's own fields are initialized.
		init();
	}

	@Override
	public void init() {
		// 043's composite provider always lists the devices of all its providers (accumulates)
		// Every new instance registers itself, not only PROVIDER.
		Outlet.get().registerFactory(this);
	}

}
