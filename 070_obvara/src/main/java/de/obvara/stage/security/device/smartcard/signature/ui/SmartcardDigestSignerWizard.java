/*
 * A smartcard signing wizard that, after the common start, adds a signer-certificate page and then
 * an attribute-certificate page. The certificate page's sign application type depends on the
 * "displayOnlyQSignCert" argument. basicGetSummary builds a two-line text from the card terminal
 * and certificate subject arguments.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.common.signing.AttributeCertificatePage;
import com.rentatix.security.device.common.signing.CommonDigestSignerWizard;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

/**
 * A wizard controlling the signature process.
 * 
 */
public class SmartcardDigestSignerWizard extends CommonDigestSignerWizard {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public SmartcardDigestSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void addAttributeCertificatePage() {
		addPage(new AttributeCertificatePage(AttributeCertificatePage.NAME));
	}
	
	protected void addSmartcardPage() {
		// Defaults to the IQSignApplication type. The argument widens it to ISignApplication only
		// when it is explicitly false, and a missing argument counts as true.
		Class<? extends ISignApplication> appType = IQSignApplication.class;
		boolean onlyQsigCerts = ArgTools.getBool(
				getArgs(),
				"displayOnlyQSignCert", //$NON-NLS-1$
				true);
		if(!onlyQsigCerts){
			appType = ISignApplication.class;
		}
		addPage(new SignerCertificatePage(appType)); 
	}

	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder();
		// Read as a String, so the "cardTerminal" argument must hold a name here; a missing value
		// is appended as the text null.
		String readerName = (String) getArgs().get(
				"cardTerminal"); //$NON-NLS-1$
		sb.append(Msg
				.getString("SmartcardDigestSignerWizard.SummaryLabelCardReader")); //$NON-NLS-1$
		sb.append(' ');
		sb.append(readerName);
		// Uses the platform line separator. The result looks like "<reader label> <reader>" on one
		// line and "<certificate label> <subject>" on the next.
		sb.append(System.getProperty("line.separator")); //$NON-NLS-1$
		sb
				.append(Msg
						.getString("SmartcardDigestSignerWizard.SummaryLabelCertificate")); //$NON-NLS-1$
		sb.append(' ');
		sb.append((String) getArgs().get(
				"certificateSubjectName")); //$NON-NLS-1$
		return sb.toString();
	}

	@Override	
	protected void basicStart() {
		// Calls super first, so the inherited pages come before the smartcard page, which in turn
		// comes before the attribute-certificate page.
		super.basicStart();
		addSmartcardPage();
		addAttributeCertificatePage();
	}
}
