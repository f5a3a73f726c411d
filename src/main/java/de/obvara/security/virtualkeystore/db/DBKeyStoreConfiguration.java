package de.obvara.security.virtualkeystore.db;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.core.VirtualKeyStore;

import jakarta.annotation.PreDestroy;
import jakarta.persistence.EntityManager;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Spring configuration of the database key store: the password based key protection and the
 * key store, which becomes the application's virtual key store.
 */
@Configuration
public class DBKeyStoreConfiguration {

	private DBKeyStore store;

	@Bean
	public DBKeyStore dbKeyStore(EntityManager entityManager,
			IPrivateKeyProtection privateKeyProtection,
			ObjectProvider<PlatformTransactionManager> transactionManager) {
		DBKeyStore store = new DBKeyStore(entityManager, privateKeyProtection);
		store.setTransactionManager(transactionManager.getIfAvailable());
		VirtualKeyStore.set(store);
		this.store = store;
		return store;
	}

	/**
	 * A closed context hands the application's virtual key store back, if it is still this one.
	 */
	@PreDestroy
	public void close() {
		if (store != null && VirtualKeyStore.get() == store) {
			VirtualKeyStore.set(null);
		}
	}

	@Bean
	public IPrivateKeyProtection privateKeyProtection() {
		return new IPrivateKeyProtection.PasswordBased();
	}

	/**
	 * The key store as {@link IVirtualKeyStore}, for injection by interface.
	 */
	@Bean
	public IVirtualKeyStore virtualKeyStore(DBKeyStore dbKeyStore) {
		return dbKeyStore;
	}
}
