/*
 * Builds a KeyExporter from named arguments, copying alias, passwords, flags and password file
 * locator into its setters and resolving the private key before returning it.
 */
package de.obvara.security.certificate.export.key;

import de.obvara.security.certificate.export.common.IKeyExporter;
import de.obvara.security.certificate.export.common.IKeyExporterFactory;
import de.obvara.security.certificate.export.common.KeyAccessTools;
import de.obvara.security.certificate.export.common.StreamCertificateExporter;
import de.obvara.security.certificate.export.common.StreamCertificateExporterFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class KeyExporterFactory extends StreamCertificateExporterFactory
		implements IKeyExporterFactory {
	public static final String ID = KeyExporterFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected StreamCertificateExporter basicCreateStreamExporter(IArgs args)
			throws ObjectCreationException {
		KeyExporter exporter = new KeyExporter(this);
		exporter.setAlias(ArgTools.getString(args, KeyExporter.ARG_ALIAS, null));
		exporter.setStorePassword(ArgTools.getString(args,
				KeyExporter.ARG_STOREPASSWORD, null));
		exporter.setKeyPassword(ArgTools.getString(args,
				KeyExporter.ARG_IDPASSWORD, null));
		// Both flags default to true, so unless generatePassword is false any supplied store or
		// key password is replaced by a random one at run time, and the passwords are written to a
		// text file unless writePasswordFile is false.
		exporter.setGeneratePassword(ArgTools.getBool(args,
				KeyExporter.ARG_GENERATEPASSWORD, true));
		exporter.setWritePasswordFile(ArgTools.getBool(args,
				KeyExporter.ARG_WRITEPASSWORDFILE, true));
		exporter.setPasswordFileLocator(ArgTools.getLocator(args,
				KeyExporter.ARG_PASSWORDFILELOCATOR, null,
				BasicLocatorFactory.get()));
		// The key comes from the privateKey and privateKeyPassword arguments; any failure, checked
		// or not, is wrapped in ObjectCreationException so creation fails as a whole.
		try {
			exporter.setPrivateKey(KeyAccessTools.getPrivateKey(args,
					"privateKey", //$NON-NLS-1$
					"privateKeyPassword")); //$NON-NLS-1$
		} catch (Exception e) {
			throw new ObjectCreationException("Cannot access key.", e); //$NON-NLS-1$
		}
		return exporter;
	}

	@Override
	public Class<?> getResultType() {
		return IKeyExporter.class;
	}
}
