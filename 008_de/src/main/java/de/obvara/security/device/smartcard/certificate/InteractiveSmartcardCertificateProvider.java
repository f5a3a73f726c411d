package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector.Result;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.lang.CallableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link ICertificateProvider} for smartcard certificates.
 */
public class InteractiveSmartcardCertificateProvider extends
		CommonCertificateProvider {
	/**
	 * The {@link ICardApplication} to use.
	 */
	private Class<?> securityApplication = null;

	/**
	 * The terminal to used for address matching. If not set all terminals are
	 * checked. No terminal may be specified ("").
	 * 
	 */
	private String cardTerminal;

	/**
	 * If true (default) the connections will be closed automatically.
	 */
	private boolean closeConnections = true;

	/**
	 * If true (default false) give a dialog for certificate selection.
	 */
	private boolean selectionInteractive = false;

	/**
	 * The attribute for accessing the {@link ICardApplication} instance
	 */
	final private Attribute ATTR_CARDAPPLICATION = new Attribute(
			"cardApplication");

	/**
	 * The attribute for accessing the {@link ICardHolderCertificate} instance
	 */
	final private Attribute ATTR_CARDHOLDERCERTIFICATE = new Attribute(
			"cardHolderCertificate");

	private boolean selectionUnique = false;

	/**
	 * The returned certificate is the card holder certificate itself, tagged with its application
	 * and with itself so that getCardApplication and getCardHolderCertificate can recover them
	 * later.
	 */
	protected IX509Certificate createCertificate(Result result) {
		ICardHolderCertificate cardHolderCertificate = result
				.getCardHolderCertificate();
		cardHolderCertificate.setAttribute(ATTR_CARDAPPLICATION,
				result.getApplication());
		cardHolderCertificate.setAttribute(ATTR_CARDHOLDERCERTIFICATE,
				result.getCardHolderCertificate());
		// Only CardCertificate instances get a back reference to this provider; other
		// implementations are returned without one.
		if (cardHolderCertificate instanceof CardCertificate) {
			((CardCertificate) cardHolderCertificate)
					.setCertificateProvider(this);
		}
		return cardHolderCertificate;
	}

	/**
	 * An accessor to retrieve the {@link ICardApplication} instance hidden in a
	 * {@link IX509Certificate} instance.
	 * 
	 * @param certificate
	 *            A {@link IX509Certificate} instance retrieved from this
	 *            provider.
	 * 
	 * @return The {@link ICardApplication} instance the certificate instance is
	 *         attached to.
	 */
	public ICardApplication getCardApplication(IX509Certificate certificate) {
		return (ICardApplication) certificate.getAttribute(ATTR_CARDAPPLICATION);
	}

	/**
	 * An accessor to retrieve the {@link ICardHolderCertificate} instance
	 * hidden in a {@link IX509Certificate} instance.
	 * 
	 * @param certificate
	 *            A {@link IX509Certificate} instance retrieved from this
	 *            provider.
	 * 
	 * @return The {@link ICardHolderCertificate} instance the certificate
	 *         instance is attached to.
	 */
	public ICardHolderCertificate getCardHolderCertificate(
			IX509Certificate certificate) {
		return (ICardHolderCertificate) certificate
				.getAttribute(ATTR_CARDHOLDERCERTIFICATE);
	}

	/**
	 * @return Returns the cardTerminal.
	 */
	public String getCardTerminal() {
		return cardTerminal;
	}

	/**
	 * @return Returns the securityApplication.
	 */
	public Class<?> getSecurityApplication() {
		return securityApplication;
	}

	/**
	 * @return Returns the closeConnections.
	 */
	public boolean isCloseConnections() {
		return closeConnections;
	}

	/**
	 * @return Returns the selectionInteractive.
	 */
	public boolean isSelectionInteractive() {
		return selectionInteractive;
	}

	/**
	 * @return Returns the selectionUnique.
	 */
	public boolean isSelectionUnique() {
		return selectionUnique;
	}

	@SuppressWarnings("unchecked")
	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {
		// Without a configured security application no card is touched and the lookup is empty.
		if (securityApplication == null) {
			return Collections.emptyIterator();
		}
		// Repeats the lookup until it yields results or the user declines to retry; without
		// interactive selection an empty lookup ends at once.
		while (true) {
			List results = lookupResults(filter);
			if (results.size() > 0) {
				Result commonResult = null;
				// The dialog appears only in interactive mode with more than one candidate; a
				// single result is taken directly.
				if (isSelectionInteractive() && (results.size() > 1)) {
					final List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
					for (Object object : results) {
						Result result = (Result) object;
						certificates.add(result.getCardHolderCertificate());
					}

					final List finalResults = results;
					CallableAdapter<Result> adapterSelect = new CallableAdapter<Result>() {
						public Result call() {
							Shell shell = Display.getCurrent().getActiveShell();
							SmartcardCertificateSelectionDialog dialog = new SmartcardCertificateSelectionDialog(
									shell);
							dialog.setCertificates(certificates);
							dialog.open();
							for (Object object : finalResults) {
								Result testResult = (Result) object;
								// Matched by identity, since the dialog hands back one of the same
								// certificate instances it was given. A cancelled dialog or no
								// match yields null.
								if (testResult.getCardHolderCertificate() == dialog
										.getCertificate()) {
									return testResult;
								}
							}
							return null;
						}
					};
					// syncExec runs the dialog on the UI thread and blocks until it returns, so
					// the result can be read on the next line.
					Display.getDefault().syncExec(adapterSelect);
					commonResult = adapterSelect.getResultUnchecked();
				} else if (results.size() > 1 && isSelectionUnique()) {
					commonResult = null;
				} else {
					commonResult = (Result) results.get(0);
				}
				// Every connection except the chosen result's is closed, and all of them when
				// nothing was chosen. Close failures are ignored so the remaining connections
				// still get closed.
				for (Object object : results) {
					Result result = (Result) object;
					if (commonResult == null
							|| result.getCardConnection() != commonResult
									.getCardConnection()) {
						try {
							result.getCardConnection().close(0);
						} catch (Exception e) {
						}
					}
				}
				if (commonResult == null) {
					return Collections.emptyIterator();
				}
				return new SingleObjectIterator(
						createCertificate(commonResult));
			} else {
				if (!isSelectionInteractive()) {
					return Collections.emptyIterator();
				}
			}
			// Reached only in interactive mode with no results; confirming the prompt repeats the
			// lookup, declining ends with an empty iterator.
			CallableAdapter<Boolean> adapterTryAgain = new CallableAdapter<Boolean>() {
				public Boolean call() {
					Shell shell = Display.getCurrent().getActiveShell();
					return MessageDialog
							.openConfirm(shell, "Kein Zertifikat gefunden",
									"Legen Sie eine geeignete Signaturkarte ein");
				}
			};
			Display.getDefault().syncExec(adapterTryAgain);
			if (!adapterTryAgain.getResultUnchecked()) {
				return Collections.emptyIterator();
			}
		}
	}

	/**
	 * Result retrieval algorithm.
	 * <p>
	 * 
	 * @param filter
	 * 
	 * 
	 * @return A list of results matching the given filter.
	 * 
	 */
	protected List<Result> lookupResults(IX509CertificateFilter filter) {
		// A fresh detector per lookup; the terminal is passed as stored, including null or "".
		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
				getSecurityApplication());
		detector.addCardTerminal(getCardTerminal());
		detector.setCloseConnection(isCloseConnections());
		detector.setCertificateFilter(filter);

		return detector.findAll();
	}

	/**
	 * @param cardTerminal
	 *            The cardTerminal to set.
	 */
	public void setCardTerminal(String cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	/**
	 * @param closeConnections
	 *            The closeConnections to set.
	 */
	public void setCloseConnections(boolean closeConnections) {
		this.closeConnections = closeConnections;
	}

	/**
	 * @param securityApplication
	 *            The securityApplication to set.
	 */
	public void setSecurityApplication(Class<?> securityApplication) {
		this.securityApplication = securityApplication;
	}

	/**
	 * @param selectionInteractive
	 *            The selectionInteractive to set.
	 */
	public void setSelectionInteractive(boolean selectionInteractive) {
		this.selectionInteractive = selectionInteractive;
	}

	/**
	 * @param selectionUnique
	 *            The selectionUnique to set.
	 */
	public void setSelectionUnique(boolean selectionUnique) {
		this.selectionUnique = selectionUnique;
	}

}
