/*
 * Exports the certificates found on smartcards by handing the job to the generic certificate
 * exporter processor. It passes along a copy of its own arguments, adding a
 * SmartcardCertificateProvider under "certificateStore", and reports ok after processing returns.
 */
package de.obvara.stage.security.device.smartcard.certs;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.IProcessorFactory;
import com.rentatix.claptz.common.processor.ProcessorTools;
import com.rentatix.security.certificate.export.certificate.CertificateExporterFactory;

import de.obvara.security.device.smartcard.certificate.SmartcardCertificateProvider;
import de.obvara.stage.security.device.smartcard.certs.ui.ISmartcardCertificateProcessor;
import de.obvara.tools.functor.IArgs;

public class SmartcardCertificateExporter extends CommonProcessor implements ISmartcardCertificateProcessor {

	public SmartcardCertificateExporter(IProcessorFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		// Puts the provider into a copy, so the processor's own arguments are left untouched.
		IArgs exportArgs = getArgs().copy();
		exportArgs.put("certificateStore", new SmartcardCertificateProvider()); //$NON-NLS-1$

		ProcessorTools.process(CertificateExporterFactory.ID, exportArgs);

		ok();
	}

}
