/*
 * Builds a registry of symmetric cipher handlers when it is constructed. init takes the first
 * device of the software device provider, creates fourteen handlers on it, and registers only
 * those that report themselves supported. Registered handlers are kept in a list and in two maps,
 * one keyed by algorithm OID and one by algorithm name. registerHandler and unregisterHandler
 * update all three together. lookupHandler tries the OID map first, then the name map.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.crypt.symmetric.impl.AES128CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES128OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES192OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256CFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256ECBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.AES256OFBCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.RC240CBCCryptHandler;
import de.obvara.security.app.crypt.symmetric.impl.ThreeDESCryptHandler;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultSymmetricCryptHandlerRegistry implements
		ISymmetricCryptHandlerRegistry {

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Keeps registration order. A handler registered twice appears twice here, while each map
	 * holds only the last handler registered under a key.
	 */
	private List<ISymmetricCryptHandler> handlers = new ArrayList<ISymmetricCryptHandler>();

	/**
	 * Keyed by getAlgorithmOID; a later handler with the same OID replaces the earlier entry, and
	 * nameToHandler behaves the same way for names.
	 */
	private Map<String, ISymmetricCryptHandler> oidToHandler = new HashMap<String, ISymmetricCryptHandler>();

	private Map<String, ISymmetricCryptHandler> nameToHandler = new HashMap<String, ISymmetricCryptHandler>();

	public DefaultSymmetricCryptHandlerRegistry() throws ObjectCreationException {
		super();
		// init runs inside the constructor, so a subclass that overrides init runs before its own
		// field initializers. An ObjectCreationException from device lookup or handler creation
		// aborts construction.
		init();
	}

	@Override
	public List<ISymmetricCryptHandler> getHandlers() {
		// Returns a copy, so changes a caller makes to the list do not reach the registry.
		return new ArrayList<ISymmetricCryptHandler>(handlers);
	}

	protected void init() throws ObjectCreationException {
		IDeviceProvider<SoftwareDevice> deviceProvider = DeviceTools
				.toDeviceProvider(SoftwareDeviceProvider.class);
		// Takes the first listed device; all fourteen handlers share this one device instance.
		CommonDevice device = deviceProvider.listDevices(null).next();
		// Each handler goes through secureRegisterHandler, so an unsupported one is logged at INFO
		// and left out of all three collections.
		secureRegisterHandler(new AES128ECBCryptHandler(device));
		secureRegisterHandler(new AES128CBCCryptHandler(device));
		secureRegisterHandler(new AES128OFBCryptHandler(device));
		secureRegisterHandler(new AES128CFBCryptHandler(device));
		secureRegisterHandler(new AES192ECBCryptHandler(device));
		secureRegisterHandler(new AES192CBCCryptHandler(device));
		secureRegisterHandler(new AES192OFBCryptHandler(device));
		secureRegisterHandler(new AES192CFBCryptHandler(device));
		secureRegisterHandler(new AES256ECBCryptHandler(device));
		secureRegisterHandler(new AES256CBCCryptHandler(device));
		secureRegisterHandler(new AES256OFBCryptHandler(device));
		secureRegisterHandler(new AES256CFBCryptHandler(device));
		secureRegisterHandler(new ThreeDESCryptHandler(device));
		secureRegisterHandler(new RC240CBCCryptHandler(device));
	}

	/*
	 * @see
	 * de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandlerRegistry
	 * #lookupHandler(java.lang.String)
	 */
	@Override
	public ISymmetricCryptHandler lookupHandler(String name) {
		// The argument is tried as an OID first, then as an algorithm name, and null is returned
		// when neither map has it. If one handler's OID equals another handler's name, the OID
		// match wins.
		ISymmetricCryptHandler handler = oidToHandler.get(name);
		if (handler == null) {
			handler = nameToHandler.get(name);
		}
		return handler;
	}

	/*
	 * @see
	 * de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandlerRegistry
	 * #registerHandler
	 * (de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler)
	 */
	@Override
	public void registerHandler(ISymmetricCryptHandler handler) {
		// A handler whose OID or name is null is stored under a null key, which HashMap accepts.
		handlers.add(handler);
		oidToHandler.put(handler.getAlgorithmOID(), handler);
		nameToHandler.put(handler.getAlgorithmName(), handler);
	}

	/**
	 * Register <code>handler</code> if it is supported by this java
	 * implementation. Otherwise log an INFO.
	 * 
	 * @param handler
	 */
	public void secureRegisterHandler(ISymmetricCryptHandler handler) {
		// Support is checked once, at registration, and the result is not kept; an unsupported
		// handler is only logged and never registered.
		if (handler.isSupported()) {
			registerHandler(handler);
		} else {
			Log.log(Level.INFO, "Crypt algorithm '" + handler.getLabel()
					+ "' not supported."
					+ " Please install Java(TM) Cryptography Extension (JCE)"
					+ " Unlimited Strength Jurisdiction Policy Files.");
		}
	}

	/*
	 * @see
	 * de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandlerRegistry
	 * #unregisterHandler
	 * (de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler)
	 */
	@Override
	public void unregisterHandler(ISymmetricCryptHandler handler) {
		// Removal from the maps is by key, and only where the entry still refers to this handler.
		handlers.remove(handler);
		// The two-argument Map.remove leaves an entry alone if another handler has since been
		// registered under the same key, so removing a replaced handler cannot drop its
		// replacement. List.remove drops only the first equal occurrence.
		oidToHandler.remove(handler.getAlgorithmOID(), handler);
		nameToHandler.remove(handler.getAlgorithmName(), handler);
	}

}
