/*
 * Keeps symmetric crypt handlers in a list plus two maps keyed by algorithm OID and by algorithm
 * name. The constructor fills them through init, which offers fourteen handlers to
 * secureRegisterHandler; only those whose isSupported trial succeeds are registered, and the rest
 * are logged at INFO. Lookups try the OID map first and fall back to the name map. None of the
 * methods synchronize on the list or the maps.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A default implementation of the {@link ISymmetricCryptHandlerRegistry}.
 * <p>
 * This implementation initializes with a set of "safe" crypt algorithms supported by most java
 * editions.
 * 
 *
 */
public class DefaultSymmetricCryptHandlerRegistry implements ISymmetricCryptHandlerRegistry {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Keeps registration order; registerHandler does not check for duplicates, so the same handler
	 * can be listed twice.
	 */
	private List<ISymmetricCryptHandler> handlers = new ArrayList<ISymmetricCryptHandler>();

	/**
	 * A later handler with the same OID replaces the earlier one here, while both stay in the
	 * list.
	 */
	private Map<String, ISymmetricCryptHandler> oidToHandler = new HashMap<String, ISymmetricCryptHandler>();

	private Map<String, ISymmetricCryptHandler> nameToHandler = new HashMap<String, ISymmetricCryptHandler>();

	public DefaultSymmetricCryptHandlerRegistry() {
		super();
		// init can be overridden and runs inside this constructor, so an override runs before the
		// subclass's own field initializers.
		init();
	}

	public List<ISymmetricCryptHandler> getHandlers() {
		// Returns a copy, so callers cannot change the registered list through it.
		return new ArrayList<ISymmetricCryptHandler>(handlers);
	}

	protected void init() {
		secureRegisterHandler(new AES128ECBCryptHandler());
		secureRegisterHandler(new AES128CBCCryptHandler());
		secureRegisterHandler(new AES128OFBCryptHandler());
		secureRegisterHandler(new AES128CFBCryptHandler());
		secureRegisterHandler(new AES192ECBCryptHandler());
		secureRegisterHandler(new AES192CBCCryptHandler());
		secureRegisterHandler(new AES192OFBCryptHandler());
		secureRegisterHandler(new AES192CFBCryptHandler());
		secureRegisterHandler(new AES256ECBCryptHandler());
		secureRegisterHandler(new AES256CBCCryptHandler());
		secureRegisterHandler(new AES256OFBCryptHandler());
		secureRegisterHandler(new AES256CFBCryptHandler());
		secureRegisterHandler(new ThreeDESCryptHandler());
		secureRegisterHandler(new RC240CBCCryptHandler());
	}

	/**
	 * An OID match wins: a string that is one handler's OID and another's name resolves to the
	 * first. Returns null when neither map knows it.
	 */
	public ISymmetricCryptHandler lookupHandler(String algorithm) {
		ISymmetricCryptHandler handler = oidToHandler.get(algorithm);
		if (handler == null) {
			handler = nameToHandler.get(algorithm);
		}
		return handler;
	}

	public void registerHandler(ISymmetricCryptHandler handler) {
		handlers.add(handler);
		oidToHandler.put(handler.getAlgorithmOID(), handler);
		nameToHandler.put(handler.getAlgorithmName(), handler);
	}

	public void secureRegisterHandler(ISymmetricCryptHandler handler) {
		// isSupported performs a real trial encryption, so each registration here costs a key
		// generation and a cipher run.
		if (handler.isSupported()) {
			registerHandler(handler);
		} else {
			Log.log(Level.INFO, "Crypt algorithm '" + handler.getLabel()
					+ "' not supported. Please install Java(TM) Cryptography Extension"
					+ " (JCE) Unlimited Strength Jurisdiction Policy Files.");
		}
	}

	public void unregisterHandler(ISymmetricCryptHandler handler) {
		// Map entries are removed by key, so they go whichever handler currently holds that OID or
		// name.
		handlers.remove(handler);
		oidToHandler.remove(handler.getAlgorithmOID());
		nameToHandler.remove(handler.getAlgorithmName());
	}

}
