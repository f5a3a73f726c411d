/*
 * Wizard that runs the card activation pages and holds the state they share: a client created on
 * first use, the activation result, the activation time and whether activation is confirmed.
 * ActivationPage writes the result, the time and the flag. ActivationCheckPage reads the result
 * and the time and sets the flag.
 */
package de.obvara.stage.security.smartcard.renvetro;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.stage.security.certificate.renvetro.IRenvetroClient;
import de.obvara.stage.security.certificate.renvetro.RenvetroClient;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.renvetro.pks.SperrungErgebnis;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The activation wizard
 * 
 */
public class ActivationWizard extends CardAwareWizard {

	private IRenvetroClient renvetroClient;
	private SperrungErgebnis activationResult;
	private long activationTime;
	private boolean activationConfirmed;

	private final static MessageBundle Msg = PACKAGE.Messages;

	public ActivationWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(getString("ActivationWizard.Title")); //$NON-NLS-1$
		setDefaultImageName("icons/activate");
	}

	@Override
	protected void basicStart() {
		IWizardPage page;
		// main pages
		page = new IntroductionPage();
		// Pages are added in display order; CardAwareWizard finds CardReaderPage by name and
		// returns to it when the card changes on any later page.
		addPage(page);
		page = new CardReaderPage();
		addPage(page);

		page = new SigGPIN1Page();
		addPage(page);
		page = new SigGPIN2Page();
		addPage(page);
		page = new GlobalPIN1Page();
		addPage(page);
		page = new GlobalPIN2Page();
		addPage(page);

		page = new CertificatePage();
		addPage(page);
		page = new ActivationPage();
		addPage(page);
		page = new ActivationCheckPage();
		addPage(page);
		
		// The base start, called after the pages are added, starts the card monitor.
		super.basicStart();
	}

	public SperrungErgebnis getActivationResult() {
		return activationResult;
	}

	public long getActivationTime() {
		return activationTime;
	}

	public IRenvetroClient getRenvetroClient() {
		// Created on first use and then reused, so both activation pages share one client.
		if (renvetroClient == null) {
			renvetroClient = new RenvetroClient();
		}
		return renvetroClient;
	}

	public boolean isActivationConfirmed() {
		return activationConfirmed;
	}

	public void setActivationConfirmed(boolean activationConfirmed) {
		this.activationConfirmed = activationConfirmed;
	}

	public void setActivationResult(SperrungErgebnis activationResult) {
		this.activationResult = activationResult;
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

}
