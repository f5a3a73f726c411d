/*
 * Fills a GenericPool with a signer application from a demo device provider once the pool has
 * started. After start, onStartAfter calls openApplications, which calls openApplication once.
 * That method resolves a provider (the one that was set, otherwise a looked-up default), takes the
 * first listed device, creates an ISigner application and adds it to the pool under a label built
 * from the pool label and device id. Failures surface as AcceptException, which onStartAfter logs
 * and reports instead of propagating. The other listener callbacks and the preference and
 * authentication hooks do nothing.
 */
package de.obvara.security.device.pool.demo;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.device.pool.impl.AcceptException;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reporter.Reporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public class DemoPoolListener<T extends ISecurityApplication> implements
		IPoolListener<T> {

	static final private IMessageBundle Msg = de.obvara.security.device.pool.demo.PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(DemoPoolListener.class);

	/**
	 * Fixed at construction; openApplication adds to this pool through getPool, not to the pool
	 * argument the callbacks receive.
	 */
	final private GenericPool pool;

	/**
	 * Stays null until setDeviceProvider is called, and in that case getDeviceProviderOrDefault
	 * falls back to a lookup.
	 */
	private DemoDeviceProvider deviceProvider;

	public DemoPoolListener(GenericPool pool) {
		super();
		this.pool = pool;
	}

	@Override
	public void authenticate(GenericPool<T> pool, PoolEntry<T> result)
			throws AcceptException, SecurityApplicationException {
		// do nothing
	}

	protected Class<ISigner> getApplicationType() {
		return ISigner.class;
	}

	public DemoDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	/**
	 * @return The {@link IDeviceProvider} that is used by the pool policy to
	 *         create applications for.
	 */
	protected IDeviceProvider getDeviceProviderOrDefault() {
		IDeviceProvider provider = getDeviceProvider();
		// A provider that was set takes precedence over the lookup. If the result is still null,
		// the call on it in openApplication throws, and that exception is wrapped as an
		// AcceptException.
		if (provider == null) {
			// try to find a default provider
			provider = DeviceTools
					.lookupDeviceProvider(DemoDeviceProvider.class);
		}
		return provider;
	}

	/**
	 * return a label to prepend Log-Messages with
	 */
	protected Object getLogLabel() {
		return this.toString();
	}

	public GenericPool<T> getPool() {
		return pool;
	}

	/**
	 * Housekeeping hook that may be used to fix pool problems.
	 */
	protected void housekeeping() {
		// empty per default
	}

	@Override
	public void onStartAfter(GenericPool pool) {
		// A failure is logged at warn level and reported under the localized report title, and is
		// not rethrown, so the start callback returns normally.
		try {
			openApplications();
		} catch (AcceptException e) {
			Log.warn(e.getLocalizedMessage(), e);
			Reporter.get().reportError(
					Msg.getString(
							"DemoPoolPolicy.report.title", new Object[0]), //$NON-NLS-1$
					e.getLocalizedMessage(), e, 0);
		}
	}

	@Override
	public void onStartBefore(GenericPool pool) {
	}

	@Override
	public void onStopAfter(GenericPool<T> pool) {
	}

	@Override
	public void onStopBefore(GenericPool<T> pool) {
	}

	/**
	 * set up a new application for this pool.
	 * 
	 * @throws AcceptException
	 */
	protected void openApplication() throws AcceptException {
		// Declared outside the try so both catch blocks can dispose an application that was
		// created but not added to the pool.
		T app = null;
		try {
			IArgs args = Args.create();
			IDeviceProvider deviceProvider = getDeviceProviderOrDefault();
			// Only the first device returned by the listing is used.
			IDevice device = (IDevice) deviceProvider.listDevices(null).next();
			// Requests the application by the ISigner class name and casts it unchecked to T.
			app = (T) device.createApplication(ISigner.class.getName(), args);
			String label = Format.simple(
					"Pool {} sign application {}", getPool().getLabel(), //$NON-NLS-1$
					device.getId());
			getPool().addApplication(app, label);
		} catch (AcceptException e) {
			if (app != null) {
				app.dispose();
			}
			throw e;
		} catch (Exception e) {
			if (app != null) {
				app.dispose();
			}
			// any failure from the device down is treated as a normal
			// accept problem
			if (Log.isEnabledForLevel(Level.DEBUG)) {
				Log.debug(this + " can't open application");
			}
			String msg = Msg
					.getString(
							"DemoPoolPolicy.ErrorAcceptCantOpenApplication", getPool().getLabel()); //$NON-NLS-1$
			throw new AcceptException(msg, e);
		}
	}

	/**
	 * Protected, so a subclass can open more than the single application opened here.
	 */
	protected void openApplications() throws AcceptException {
		openApplication();
	}

	@Override
	public void preferencesRestore(IPreferences prefs) {
	}

	@Override
	public void preferencesStore(IPreferences prefs) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void retry(GenericPool<T> genericPool, PoolEntry<T> entry) {
	}

	public void setDeviceProvider(DemoDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

}
