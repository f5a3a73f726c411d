package de.obvara.tools.crypto;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide registry of the {@link ICryptdec}s by id. None is registered by default.
 */
@SingletonProvider
public class CryptoEnvironment {

	/**
	 * Return the instance of the {@link CryptoEnvironment} singleton.
	 */
	public static synchronized CryptoEnvironment get() {
		return ServiceLocator.get().get(CryptoEnvironment.class);
	}

	private final Map<String, ICryptdec> cryptdecs = new ConcurrentHashMap<>();

	public CryptoEnvironment() {
		super();
	}

	/**
	 * The cryptdec registered under id, or null.
	 */
	public ICryptdec lookupCryptdec(String id) {
		return id == null ? null : cryptdecs.get(id);
	}

	/**
	 * Registers cryptdec under id, replacing an earlier one; a null cryptdec removes the id.
	 */
	public void registerCryptdec(String id, ICryptdec cryptdec) {
		if (cryptdec == null) {
			cryptdecs.remove(id);
		} else {
			cryptdecs.put(id, cryptdec);
		}
	}
}
