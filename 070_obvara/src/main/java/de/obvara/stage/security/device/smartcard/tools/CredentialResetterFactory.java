/*
 * Processor factory that builds a new CredentialResetter bound to itself for each request and
 * ignores the arguments passed in. ID holds this factory's fully qualified identifier string.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;

import de.obvara.tools.functor.IArgs;

public class CredentialResetterFactory extends CommonProcessorFactory {

	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.CredentialResetterFactory"; //$NON-NLS-1$

	@Override
	protected CommonProcessor basicCreateProcessor(IArgs parameter) {
		return new CredentialResetter(this);
	}
}
