package com.rentatix.claptz.common.wizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.preferences.IPreferencesSupport;

/**
 * A factory of claptz wizards; a wizard may be the interactive front of a processor factory.
 */
public interface IWizardFactory<W extends IWizard> extends IFactory<W>, IPreferencesSupport {

	/**
	 * The id of the processor factory whose call the wizard prepares, or null.
	 */
	public String getProcessorFactoryId();
}
