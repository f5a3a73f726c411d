/*
 * Creates a KeystoreViewerWizard from the given properties and links it to KeystoreViewerFactory
 * by returning that factory's id as its processor factory id.
 */
package de.obvara.stage.security.certificate;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class KeystoreViewerWizardFactory extends CommonWizardFactory<KeystoreViewerWizard> {

	@Override
	protected KeystoreViewerWizard basicCreateInstance(IArgs properties)
			throws ObjectCreationException {
		return new KeystoreViewerWizard(this, properties);
	}

	public String getProcessorFactoryId() {
		return KeystoreViewerFactory.ID;
	}

}
