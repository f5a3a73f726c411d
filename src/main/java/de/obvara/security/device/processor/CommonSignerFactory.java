package de.obvara.security.device.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Base of the digest signer factories: subclasses create the signer in
 * {@link #basicCreateInstance(IArgs)}, usually through the device named by the "device" arg.
 * 
 * @param <T>
 *            the signer type
 */
public abstract class CommonSignerFactory<T extends ISigner> extends
		CommonFactory<ISigner> implements ISignerFactory {

	protected CommonSignerFactory() {
		super();
	}

	protected abstract T basicCreateInstance(IArgs args)
			throws ObjectCreationException;

	@Override
	public ISigner createInstance(IArgs args) throws ObjectCreationException {
		T signer = basicCreateInstance(args);
		if (signer == null) {
			throw new ObjectCreationException("no signer created by " + this);
		}
		return signer;
	}

	@Override
	public Class<?> getResultType() {
		return ISigner.class;
	}

	@Override
	public abstract Collection<String> getSupportedHashAlgorithmNames();

	/**
	 * false unless a subclass says its signers sign PKCS#1 encoded digests.
	 */
	@Override
	public boolean supportsPkcs1() {
		return false;
	}
}
