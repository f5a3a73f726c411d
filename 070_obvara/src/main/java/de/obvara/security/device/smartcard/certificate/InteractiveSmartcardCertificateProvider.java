/*
 * Finds card-holder certificates on smartcards for one card application type. It can let the user
 * pick among several matches in an SWT dialog, or retry after inserting a card. Each lookup runs a
 * fresh CardHolderCertificateDetector configured from this provider's settings; after a choice,
 * every connection except the chosen one is closed. The returned certificate carries its card
 * application and card-holder certificate as attributes, which getCardApplication and
 * getCardHolderCertificate read back. The settings must be set before lookupCertificates is
 * called.
 */
package de.obvara.security.device.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.EmptyIterator;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.lang.CallableAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InteractiveSmartcardCertificateProvider extends
		CommonCertificateProvider {
	/**
	 * Stays null until set; lookupCertificates then returns an empty iterator without touching any
	 * card.
	 */
	private Class<?> securityApplication = null;

	private String cardTerminal;

	/**
	 * Passed to the detector; when false, the connections of the results stay open so the selected
	 * card can still be used.
	 */
	private boolean closeConnections = true;

	private boolean selectionInteractive = false;

	/**
	 * Attribute keys under which createCertificate stores the lookup result, so that callers can
	 * recover it from the plain certificate.
	 */
	private final Attribute ATTR_CARDAPPLICATION = new Attribute(
			"cardApplication");

	private final Attribute ATTR_CARDHOLDERCERTIFICATE = new Attribute(
			"cardHolderCertificate");

	private boolean selectionUnique = false;

	protected IX509Certificate createCertificate(
			CardHolderCertificateDetector.Result result) {
		// The returned object is the detector's card-holder certificate itself, tagged with the
		// attributes, not a copy.
		ICardHolderCertificate certificate = result.getCardHolderCertificate();
		certificate.setAttribute(ATTR_CARDAPPLICATION, result.getApplication());
		certificate.setAttribute(ATTR_CARDHOLDERCERTIFICATE,
				result.getCardHolderCertificate());
		// Only CardCertificate instances get the back-link to this provider.
		if (certificate instanceof CardCertificate) {
			((CardCertificate) certificate).setCertificateProvider(this);
		}
		return certificate;
	}

	public ICardApplication getCardApplication(IX509Certificate x509Certificate) {
		return (ICardApplication) x509Certificate
				.getAttribute(ATTR_CARDAPPLICATION);
	}

	public ICardHolderCertificate getCardHolderCertificate(
			IX509Certificate x509Certificate) {
		return (ICardHolderCertificate) x509Certificate
				.getAttribute(ATTR_CARDHOLDERCERTIFICATE);
	}

	public String getCardTerminal() {
		return cardTerminal;
	}

	public Class<?> getSecurityApplication() {
		return securityApplication;
	}

	public boolean isCloseConnections() {
		return closeConnections;
	}

	public boolean isSelectionInteractive() {
		return selectionInteractive;
	}

	public boolean isSelectionUnique() {
		return selectionUnique;
	}

	public Iterator<IX509Certificate> lookupCertificates(
			final IX509CertificateFilter filter) {
		if (securityApplication == null) {
			return EmptyIterator.UNIQUE;
		}
		// The loop repeats only when nothing was found in interactive mode and the user confirms a
		// retry; every other path returns.
		while (true) {
			final List<CardHolderCertificateDetector.Result> results = lookupResults(filter);
			CardHolderCertificateDetector.Result selection = null;
			// With no dialog, two or more results plus selectionUnique give no selection;
			// otherwise the first result is taken. For example, three results with selectionUnique
			// false select results.get(0).
			if (results.size() > 0) {
				// seems we have a result
				if (isSelectionInteractive() && (results.size() > 1)) {
					// The dialog is shown only in interactive mode with at least two results; a
					// single result is taken directly.
					final List<IX509PublicKeyCertificate> certificates = new ArrayList<IX509PublicKeyCertificate>();
					for (CardHolderCertificateDetector.Result result : results) {
						certificates.add(result.getCardHolderCertificate());
					}
					// The dialog runs on the UI thread through syncExec. The chosen certificate is
					// matched back to its result by identity, giving null if the dialog was
					// cancelled or nothing matches.
					CallableAdapter<CardHolderCertificateDetector.Result> callable = new CallableAdapter<CardHolderCertificateDetector.Result>() {
						@Override
						public CardHolderCertificateDetector.Result call() {
							Shell activeShell = Display.getCurrent()
									.getActiveShell();
							SmartcardCertificateSelectionDialog dlg = new SmartcardCertificateSelectionDialog(
									activeShell);
							dlg.setCertificates(certificates);
							dlg.open();
							for (Iterator<CardHolderCertificateDetector.Result> iterator = results
									.iterator(); iterator.hasNext();) {
								CardHolderCertificateDetector.Result next = iterator
										.next();
								if (next.getCardHolderCertificate() == dlg
										.getCertificate()) {
									return next;
								}
							}
							return null;
						}
					};
					Display.getDefault().syncExec(callable);
					selection = callable.getResultUnchecked();
				} else {
					// not interactive or only 1 result - use it
					if ((results.size() > 1) && isSelectionUnique()) {
						// multiple results but only unique requested
						selection = null;
					} else {
						// take first result
						selection = results.get(0);
					}
				}

				// close all connections but those used
				for (Iterator<CardHolderCertificateDetector.Result> iterator = results
						.iterator(); iterator.hasNext();) {
					// The selected result's connection is skipped by identity and all others are
					// closed if still valid; close errors are ignored. With no selection, every
					// connection is closed.
					CardHolderCertificateDetector.Result result = iterator
							.next();
					if (selection != null) {
						if (result.getCardConnection() == selection
								.getCardConnection()) {
							continue;
						}
					}
					if (result.getCardConnection().isValid()) {
						try {
							result.getCardConnection().close(0);
						} catch (Exception e) {
							// ignore
						}
					}
				}

				// do we have a result
				if (selection == null) {
					// also return a empty iterator; may be more than one
					// card but only unique requested
					return EmptyIterator.UNIQUE;
				} else {
					// we have a result; return it
					return new SingleObjectIterator(
							createCertificate(selection));
				}
			} else {
				// Without interactivity, finding nothing ends the lookup at once.
				if (!isSelectionInteractive()) {
					// no result and not interactive - leave
					return EmptyIterator.UNIQUE;
				}
				// Display.getCurrent() is only non-null on the UI thread, so this retry prompt
				// needs lookupCertificates to run there.
				boolean again = MessageDialog.openConfirm(Display
						.getCurrent().getActiveShell(),
						"Kein Zertifikat gefunden",
						"Legen Sie eine geeignete Signaturkarte ein");
				// Cancel ends with an empty iterator; confirming runs the whole detection again.
				if (!again) {
					// user doesn't want to retry again; leave
					return EmptyIterator.UNIQUE;
				}
			}
		}
	}

	protected List<CardHolderCertificateDetector.Result> lookupResults(
			IX509CertificateFilter filter) {
		// A new detector is built on every call, so no results are cached between lookups; a null
		// terminal is passed to it as is.
		CardHolderCertificateDetector lookup = new CardHolderCertificateDetector(
				getSecurityApplication());
		lookup.addCardTerminal(getCardTerminal());
		lookup.setCloseConnection(isCloseConnections());
		lookup.setCertificateFilter(filter);
		List<CardHolderCertificateDetector.Result> all = lookup.findAll();
		return all;
	}

	public void setCardTerminal(String cardTerminal) {
		this.cardTerminal = cardTerminal;
	}

	public void setCloseConnections(boolean closeConnections) {
		this.closeConnections = closeConnections;
	}

	public void setSecurityApplication(Class<?> securityApplication) {
		this.securityApplication = securityApplication;
	}

	public void setSelectionInteractive(boolean selectionInteractive) {
		this.selectionInteractive = selectionInteractive;
	}

	public void setSelectionUnique(boolean selectionUnique) {
		this.selectionUnique = selectionUnique;
	}

}
