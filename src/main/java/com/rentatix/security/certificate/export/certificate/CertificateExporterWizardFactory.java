/*
 * Builds a CertificateExporterWizard on the given args and names the desktop certificate exporter
 * as the processor that belongs to the wizard.
 */
package com.rentatix.security.certificate.export.certificate;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Creates the certificate export wizard, the interactive front of {@link CertificateExporterFactory}.
 */
public class CertificateExporterWizardFactory extends CommonWizardFactory<CertificateExporterWizard> {

	public static final String ID = CertificateExporterWizardFactory.class.getName();

	@Override
	protected CertificateExporterWizard basicCreateInstance(IArgs args) {
		return new CertificateExporterWizard(this, args);
	}

	@Override
	public String getProcessorFactoryId() {
		// Points to the id defined by CertificateExporterFactory, so wizard and exporter are
		// paired through that one constant.
		return CertificateExporterFactory.ID;
	}
}
