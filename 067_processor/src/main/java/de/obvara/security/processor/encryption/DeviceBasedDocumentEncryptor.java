/*
 * Encryption processor base that carries an IRecipientProvider. Static helpers create that
 * provider from the "cekEncryptor" argument, and the factory attaches it through setCekEncryptor.
 */
package de.obvara.security.processor.encryption;

import de.obvara.document.model.IDocument;
import de.obvara.security.device.processor.IRecipientProvider;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base class for device based encryption operations.
 * 
 */
public abstract class DeviceBasedDocumentEncryptor extends
		CommonDocumentEncryptor {

	public static final String ARG_CEKENCRYPTOR = "cekEncryptor";

	/**
	 * Reads an InstanceSpec for the argument with a null default and passes it to the spec-based
	 * overload.
	 */
	public static IRecipientProvider getCekEncryptor(IArgs args)
			throws ObjectCreationException {
		return getCekEncryptor(InstanceSpec.get(args, ARG_CEKENCRYPTOR,
				IRecipientProvider.class, null));
	}

	public static IRecipientProvider getCekEncryptor(
			InstanceSpec<IRecipientProvider> spec) throws ObjectCreationException {
		// A null instance becomes an ObjectCreationException naming the argument, so callers never
		// receive a null provider from here.
		IRecipientProvider device = spec.createInstance();
		if (device == null) {
			throw new ObjectCreationException("illegal argument '" //$NON-NLS-1$
					+ ARG_CEKENCRYPTOR + "'"); //$NON-NLS-1$
		}
		return device;
	}

	/**
	 * Set by the factory after construction; null until then.
	 */
	private IRecipientProvider cekEncryptor;

	protected DeviceBasedDocumentEncryptor(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	public IRecipientProvider getCekEncryptor() {
		return cekEncryptor;
	}

	public void setCekEncryptor(IRecipientProvider device) {
		this.cekEncryptor = device;
	}

}
