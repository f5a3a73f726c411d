/*
 * Creates a new CredentialInitializer bound to this factory on each call; the applicationModel
 * argument is not used here.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;

import de.obvara.tools.functor.IArgs;

public class CredentialInitializerFactory extends CommonProcessorFactory {

	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.CredentialInitializerFactory"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateProcessor(IArgs applicationModel) {
		return new CredentialInitializer(this);
	}

}
