/*
 * Two-part wizard: a single-select certificate page reads from the smartcard, followed by an
 * embedded certificate exporter wizard. Each commit of the certificate page discards the exporter
 * and builds a new one, so its default target file follows the current selection. On finish, the
 * exporter's result args are merged into this wizard's args.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.security.certificate.export.certificate.CertificateExporterWizard;
import com.rentatix.security.certificate.export.certificate.CertificateExporterWizardFactory;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

public class SmartcardCertificateExporterWizard extends CommonWizard {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private CertificateImporterPage certificatePage;

	private CertificateExporterWizard exporterWizard;

	public SmartcardCertificateExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
		setDefaultImageName("icons/certificate");
	}

	protected void addExporterWizard() {
		// preset target name from selection
		IArgs exporterArgs = getArgs().copy();
		// An explicitly passed locator wins. Otherwise the first selected certificate's subject
		// label, passed through FileTools.trimPath and suffixed with ".cer", becomes the default
		// file.
		if (!exporterArgs.isDefined("locator")) {
			List<?> selectedCertificates = certificatePage.getSelectedCertificates();
			if (!selectedCertificates.isEmpty()) {
				String name = CertificateTools.getSubjectLabel((IX509Certificate) selectedCertificates.get(0));
				String exportPath = FileTools.trimPath(name) + ".cer";
				exporterArgs.put("locator", new FileLocator(exportPath));
			}
		}
		// Creation failures are rethrown wrapped in the unchecked TunnelingException.
		try {
			exporterWizard = (CertificateExporterWizard) WizardTools.createWizard(CertificateExporterWizardFactory.ID,
					exporterArgs);
		} catch (ObjectCreationException e) {
			throw new TunnelingException(e);
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
		addWizard(exporterWizard);
	}

	@Override
	protected boolean basicPerformFinish() {
		// Relies on an exporter wizard being present, which basicStart and every page commit
		// ensure.
		IArgs resultArgs = exporterWizard.getResultArgs();
		ArgTools.putAll(getArgs(), resultArgs);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The page subclass swaps in a fresh exporter on commit so the preset file name matches
		// the certificate just chosen.
		certificatePage = new CertificateImporterPage() {
			@Override
			protected boolean pageCommit() {
				super.pageCommit();
				removeExporterWizard();
				addExporterWizard();
				return super.pageCommit();
			}
		};
		certificatePage.setTitle(Msg.getString("SmartcardCertificateExporterWizard.CertificatePage.Title"));
		// Single selection makes the first element of getSelectedCertificates the chosen
		// certificate.
		certificatePage.setMultiSelect(false);
		addPage(certificatePage);
		// At this point the page has no list yet, so the selection is empty and no locator is
		// preset unless one was passed in.
		addExporterWizard();
	}

	protected void removeExporterWizard() {
		// The null check lets this run safely when no exporter has been added yet or it was
		// already removed.
		if (exporterWizard != null) {
			removeWizard(exporterWizard);
			exporterWizard = null;
		}
	}

}
