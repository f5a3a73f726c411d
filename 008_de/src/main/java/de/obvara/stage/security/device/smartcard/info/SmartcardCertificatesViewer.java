/*
 * Shows the certificates on a card connection in a single-select scrolling list, with Show and
 * Export buttons beside it. basicUpdateView asks the card product for a certificate-extraction
 * application, keeps only the certificates that are card certificates, and hands them with a
 * message to syncCertificateList. Selecting an element stores it in selectedCertificate, which
 * both buttons and the open event read; updateButtons enables the buttons exactly while a
 * certificate is selected. Show and Export each pack the selection into an argument map and pass
 * it to a processor factory, and a FunctorException from either is only logged as a warning.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certificate.CertificateViewerFactory;
import com.rentatix.security.certificate.export.certificate.CertificateExporterFactory;

import de.obvara.processor.model.ProcessorTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.swt.PublicKeyCertificateListElementComposite;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardCertificate;
import java.util.ArrayList;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.stage.security.device.smartcard.ui.AttributeCertificateListElement;
import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.swt.control.list.AbstractListComposite;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.OpenEvent;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.message.MessageBundle;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmartcardCertificatesViewer extends Viewer<ICardConnection> {

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private Button bExport;

	private Button bShow;

	private AbstractListComposite listComposite;

	/**
	 * Current selection; null until the list reports a selection, and read by updateButtons,
	 * showCertificate and exportCertificate.
	 */
	private IX509Certificate selectedCertificate = null;

	public SmartcardCertificatesViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Builds the list inside the scroller and wires its events: the factory chooses the widget for
	 * each element, selection stores the certificate and open shows it. This must run before
	 * basicUpdateView, because syncCertificateList uses listComposite.
	 */
	private void createCertificateControl(ScrolledComposite parent) {
		listComposite = new SingleSelectListComposite(parent, SWT.NONE);
		listComposite
				.setListElementFactory(new IListElementFactory() {
					public Control createControl(Composite parent,
							Object listData) {
						return createListElementControl(parent, listData);
					}
				});
		// The list becomes the scroller's content, which is why syncCertificateList can cast the
		// list's parent to VerticallyScrolledComposite.
		parent.setContent(listComposite);
		listComposite.addSelectionListener(new INotificationListener() {
			public void handleEvent(Event event) {
				onListElementSelected((SelectEvent) event);
			}
		});
		listComposite.addOpenListener(new INotificationListener() {
			public void handleEvent(Event event) {
				onListElementOpened((OpenEvent) event);
			}
		});
	}

	/**
	 * Picks the element widget by certificate kind: public-key and attribute certificates each get
	 * their own composite, and any other data yields null.
	 */
	protected Control createListElementControl(Composite parent,
			Object listElementData) {
		if (listElementData instanceof IX509PublicKeyCertificate) {
			return new PublicKeyCertificateListElementComposite(parent,
					SWT.NONE, (IX509PublicKeyCertificate) listElementData);
		} else if (listElementData instanceof IX509AttributeCertificate) {
			return new AttributeCertificateListElement(parent,
					SWT.NONE, (IX509AttributeCertificate) listElementData);
		} else {
			return null;
		}
	}

	/**
	 * Passes the selection under the key "certificate" to the exporter factory through the wizard
	 * tools; a FunctorException is logged with its message and nothing else happens.
	 */
	protected void exportCertificate() {
		try {
			Args args = Args.create();
			args.put("certificate", selectedCertificate);

			WizardTools.processProcessorFactoryId(
					CertificateExporterFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private String getNoCredentialsMessage() {
		return Msg.getString("CertificateImporterPage.NoCertificatesAvailable");
	}

	protected void onListElementOpened(OpenEvent e) {
		showCertificate();
	}

	protected void onListElementSelected(SelectEvent e) {
		// The cast holds because basicUpdateView lists only card certificates taken from
		// getCertificates, which are all IX509Certificate instances.
		selectedCertificate = (IX509Certificate) e.getSelectedElementData();
		updateButtons();
	}

	/**
	 * Opens the certificate viewer modally over this control's shell, passing the selection, the
	 * parent window and the modal flag.
	 */
	protected void showCertificate() {
		try {
			Args args = Args.create();
			args.put("certificate", selectedCertificate);
			args.put("parentWindow", new SWTComponent(getControl().getShell()));
			args.put("modal", true);

			ProcessorTools.perform(CertificateViewerFactory.ID, args);
		} catch (FunctorException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * An empty list clears the data and shows emptyMessage in its place. Otherwise the data is set
	 * and the first element selected; the scroller then recomputes its content size so the new
	 * rows can scroll, and the list takes focus.
	 */
	protected void syncCertificateList(List<ICardCertificate> certificates,
			String emptyMessage) {
		if (certificates.isEmpty()) {
			listComposite.setEmptyListMessage(emptyMessage);
			listComposite.setListData(Collections
					.emptyList());
		} else {
			listComposite.setListData(certificates);
			listComposite.selectFirst();
			((VerticallyScrolledComposite) listComposite.getParent())
					.resizeContent();
			listComposite.setFocus();
		}
	}

	protected void updateButtons() {
		// Both buttons share one rule: they are enabled exactly when a certificate is selected.
		boolean selectionActive = selectedCertificate != null;
		bShow.setEnabled(selectionActive);
		bExport.setEnabled(selectionActive);
	}

	/**
	 * Two columns: the scroller fills the left cell and grows both ways with a 200-pixel height
	 * hint, while the button column sits at the top right. updateButtons runs last, once both
	 * buttons exist, so they start out disabled while nothing is selected.
	 */
	protected Control createControl(Composite parent, int style) {
		Composite panel = new Composite(parent, SWT.BORDER);
		panel.setLayout(new GridLayout(2, false));

		ScrolledComposite scroller = new VerticallyScrolledComposite(panel,
				SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		scroller.setLayoutData(data);
		createCertificateControl(scroller);

		Composite buttonPanel = new Composite(panel, SWT.NONE);
		buttonPanel.setLayout(new GridLayout(1, false));
		buttonPanel.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));

		bShow = new Button(buttonPanel, SWT.PUSH);
		bShow.setText(Msg.getString("SmartcardCertificatesPropertiesPage.ButtonShow"));
		bShow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showCertificate();
			}
		});
		bShow.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		bExport = new Button(buttonPanel, SWT.PUSH);
		bExport.setText(Msg.getString("SmartcardCertificatesPropertiesPage.ButtonExport"));
		bExport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				exportCertificate();
			}
		});
		bExport.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		updateButtons();

		return panel;
	}

	@SuppressWarnings("unchecked")
	protected void basicUpdateView() {
		// With no connection the list is left as it is.
		if (getValue() == null) {
			return;
		}
		// emptyMessage also serves as an error flag: it stays null unless reading the card fails.
		String emptyMessage = null;
		List<ICardCertificate> certificateList = Collections.emptyList();
		try {
			// Asks the card's product for the certificate-extraction application bound to this
			// connection. A CardApplicationException from here or from getCertificates jumps to
			// the catch and leaves certificateList empty.
			IExtractCertificateApplication extractApp = (IExtractCertificateApplication) CardProductTools
					.getCardProduct(getValue()).createCardApplication(
							getValue(),
							IExtractCertificateApplication.class);
			// the certificates read from the card
			certificateList = new ArrayList<ICardCertificate>();
			for (IX509Certificate certificate : extractApp.getCertificates()) {
				// Only certificates that are also ICardCertificate are kept; any others the
				// application returns are dropped.
				if (certificate instanceof ICardCertificate) {
					certificateList.add((ICardCertificate) certificate);
				}
			}
		} catch (CardApplicationException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
			// The exception's localized text replaces the usual empty-list message, so the user
			// sees why no certificates are listed.
			emptyMessage = e.getLocalizedMessage();
		}
		// Example: a card with no card certificates gets the no-certificates message; a card with
		// three gets an empty string, which syncCertificateList ignores because the list is not
		// empty.
		if (emptyMessage == null) {
			if (certificateList.isEmpty()) {
				emptyMessage = getNoCredentialsMessage();
			} else {
				emptyMessage = "";
			}
		}
		syncCertificateList(certificateList, emptyMessage);
	}
}
