package de.obvara.security.virtualkeystore.importer.keystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.virtualkeystore.importer.CommonCertificateImporterFactory;
import de.obvara.tools.category.ICategory;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.BasicLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Creates a {@link KeystoreCertificateImporter} from the arguments "locator" (the key store file),
 * "password", "selectors" (certificates to take; all if missing) and "copy".
 */
public class KeystoreCertificateImporterFactory extends CommonCertificateImporterFactory {

	public static final String ID = KeystoreCertificateImporterFactory.class.getName();

	@SuppressWarnings("unchecked")
	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		KeystoreCertificateImporter importer = new KeystoreCertificateImporter(this);
		ILocator locator = ArgTools.getLocator(args, "locator", null, BasicLocatorFactory.get()); //$NON-NLS-1$
		if (locator == null) {
			throw new ObjectCreationException("argument 'locator' missing"); //$NON-NLS-1$
		}
		importer.setLocator(locator);
		importer.setPassword(ArgTools.getSecretHide(args, "password", Secret.EMPTY)); //$NON-NLS-1$
		importer.setSelectors((List<IX509Certificate>) (List<?>) ArgTools.getList(args, "selectors", null)); //$NON-NLS-1$
		importer.setCopy(ArgTools.getBool(args, "copy", false)); //$NON-NLS-1$
		return importer;
	}

	/**
	 * No category: used by the certificate library, offered to no user.
	 */
	@Override
	public ICategory getCategory() {
		return null;
	}
}
