package de.obvara.security.device.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.IFactory;

import java.util.Collection;

/**
 * A factory for digest signers, registered in the Outlet under {@link ISigner}.
 */
public interface ISignerFactory extends IFactory<ISigner> {

	/**
	 * The digest algorithms the created signers accept.
	 */
	Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * true if the created signers sign a PKCS#1 encoded digest (raw RSA).
	 */
	boolean supportsPkcs1();
}
