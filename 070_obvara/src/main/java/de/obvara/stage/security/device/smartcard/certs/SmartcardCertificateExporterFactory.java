/*
 * Creates SmartcardCertificateExporter processors for the processor framework. The creation
 * arguments are ignored, so every call gives a new exporter tied to this factory. ID is the fully
 * qualified class name.
 */
package de.obvara.stage.security.device.smartcard.certs;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.CommonProcessorFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardCertificateExporterFactory extends CommonProcessorFactory {
	public static final String ID = SmartcardCertificateExporterFactory.class.getName();

	public static final MessageBundle Msg = PACKAGE.Messages;

	public SmartcardCertificateExporterFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateProcessor(IArgs creationArgs) throws ObjectCreationException {
		return new SmartcardCertificateExporter(this);
	}

}
