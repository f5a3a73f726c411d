/*
 * Creates a new CertificateValidityPreprocessor for each request, with this factory as its owner,
 * and reports ISignerPreprocessor as the result type.
 */
package de.obvara.security.processor.signature;

import de.obvara.processor.decorate.CommonPreprocessor;
import de.obvara.processor.decorate.CommonPreprocessorFactory;
import de.obvara.security.device.processor.ISignerPreprocessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class CertificateValidityPreprocessorFactory extends
		CommonPreprocessorFactory {

	@Override
	protected CommonPreprocessor basicCreatePreprocessor(IArgs args)
			throws ObjectCreationException {
		// The args are not consulted; the preprocessor reads the certificate from its base signer
		// when it runs.
		CertificateValidityPreprocessor processor = new CertificateValidityPreprocessor(
				this);
		return processor;
	}

	@Override
	public Class<ISignerPreprocessor> getResultType() {
		return ISignerPreprocessor.class;
	}
}
