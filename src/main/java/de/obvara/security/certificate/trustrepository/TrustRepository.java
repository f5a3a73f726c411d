package de.obvara.security.certificate.trustrepository;

/**
 * Holds the current {@link ITrustRepository}; a {@link DefaultTrustRepository} if none is set.
 */
public final class TrustRepository {

	private static ITrustRepository Instance;

	static synchronized public ITrustRepository get() {
		if (Instance == null) {
			Instance = new DefaultTrustRepository();
		}
		return Instance;
	}

	static synchronized public void set(ITrustRepository repository) {
		Instance = repository;
	}

	private TrustRepository() {
		super();
	}
}
