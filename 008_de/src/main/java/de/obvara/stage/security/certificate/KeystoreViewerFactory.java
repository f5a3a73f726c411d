/*
 * Builds KeystoreViewer processors, copying the keystore locator and the store password from the
 * creation properties under the viewer's ARG_ keys. Selectors are not copied here; the viewer
 * reads them from its own args at run time.
 */
package de.obvara.stage.security.certificate;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class KeystoreViewerFactory extends CommonProcessorFactory<KeystoreViewer> {
	/**
	 * The class name serves as the factory id; KeystoreViewerWizardFactory returns it as its
	 * processor factory id.
	 */
	static public final String ID = KeystoreViewerFactory.class.getName();

	@Override
	protected KeystoreViewer basicCreateInstance(IArgs properties)
			throws ObjectCreationException {
		KeystoreViewer instance = new KeystoreViewer(this);
		instance.setLocator(ArgTools.getLocator(properties,
				KeystoreViewer.ARG_LOCATOR, null, LocatorFactory.get()));
		instance.setStorePassword(ArgTools.getCharArray(properties,
				KeystoreViewer.ARG_STOREPASSWORD, null));
		return instance;
	}

}
