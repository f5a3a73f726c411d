/*
 * Generates a fresh RSA key pair on each creation, sized by the "keySize" argument. The factory
 * base calls basicCreateInstance, while getResultType and getId describe the product and the key
 * it is found under.
 */
package de.obvara.security.certificate.creation;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * Creates RSA key pairs; argument "keySize" (bits, default 2048).
 */
public class RSAKeyPairFactory extends CommonInstantiatingFactory<KeyPair> {

	/**
	 * The factory id for {@link de.obvara.tools.factory.FactoryTools#createInstance(Object, IArgs)}.
	 */
	public static final String ID = RSAKeyPairFactory.class.getName();

	public static final String ARG_KEY_SIZE = "keySize";

	public static final int DEFAULT_KEY_SIZE = 2048;

	@Override
	protected KeyPair basicCreateInstance(IArgs args) throws ObjectCreationException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			// A missing keySize gives 2048 bits. A size the provider rejects raises
			// InvalidParameterException, which is an IllegalArgumentException and is caught below.
			generator.initialize(ArgTools.getInt(args, ARG_KEY_SIZE, DEFAULT_KEY_SIZE));
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException | IllegalArgumentException e) {
			// Both a missing RSA algorithm and a rejected size reach the caller as
			// ObjectCreationException.
			throw new ObjectCreationException(e);
		}
	}

	@Override
	public Class<KeyPair> getResultType() {
		return KeyPair.class;
	}

	@Override
	public String getId() {
		return ID;
	}
}
