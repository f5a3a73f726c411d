/*
 * Shows the certificates of a provider as a single-select list sorted by subject and keeps the
 * selected certificate as the viewer's value. initMemberVariables sets the filter, the provider
 * and the empty-list text from defaults and the constructor argument. createControl builds the
 * list with one PublicKeyCertificateListElementComposite per element, and basicUpdateView reloads
 * the list from the provider through the filter and restores the selection. When the provider
 * supports notifications, arm registers a listener so that attribute changes trigger an
 * asynchronous view update, and disarm, called from onDispose, removes it.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.swt.control.list.IListElementFactory;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.swt.control.list.SingleSelectListComposite;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.message.MessageBundle;

import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * An SWT control for selecting a certificate from the certificate store.
 * 
 */
public class CertificateSelector extends Viewer<IX509Certificate> {

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private SingleSelectListComposite cCertificates;

	// decides which certificates are displayed in the selector
	private IX509CertificateFilter certificateFilter;

	private ICertificateProvider certificateProvider;

	private String emptyListMessage;

	/**
	 * The same instance is used by arm and disarm, which is what lets the removal match the
	 * earlier registration.
	 */
	private INotificationListener listenCertificateProviderChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			// Display.getCurrent() returns null on a thread without a display, so this relies on
			// the event being fired on the UI thread; asyncExec defers the update until the
			// current event processing has finished.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
		}
	};

	/**
	 * Create a certificate selector.
	 * 
	 * @param parent
	 * @param style
	 * @param certificateProvider
	 */
	public CertificateSelector(Composite parent, int style,
			ICertificateProvider certificateProvider) {
		super(parent, style, certificateProvider);
	}

	/**
	 * @param parent
	 * @param style
	 * @param args
	 * 
	 * @see Viewer#Viewer(Composite, int, Object...)
	 */
	protected CertificateSelector(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	protected void arm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider).addNotificationListener(
					AttributeChangedEvent.ID, listenCertificateProviderChanged);
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// Read before setListData replaces the list, so the previous selection can be restored
		// afterwards.
		Object selectObject = basicGetValue();

		cCertificates.setListData(getListElements());
		if (selectObject == null) {
			cCertificates.selectFirst();
		} else {
			// If the old value is no longer among the loaded certificates, for example after the
			// provider dropped it, the selection falls back to the first element.
			cCertificates.selectObject(selectObject);
			if (cCertificates.getSelection() == null)
				cCertificates.selectFirst();
		}
		cCertificates.setFocus();
	}

	protected Control createControl(Composite parent, int style) {
		cCertificates = new SingleSelectListComposite(parent, SWT.NONE);
		cCertificates.setListElementFactory(new IListElementFactory() {
			@Override
			public Control createControl(Composite cParent, Object elementData) {
				// The cast requires every certificate the provider returns to be an
				// IX509PublicKeyCertificate; any other IX509Certificate fails here with a
				// ClassCastException.
				IX509PublicKeyCertificate cert = (IX509PublicKeyCertificate) elementData;
				return new PublicKeyCertificateListElementComposite(cParent, SWT.NONE, cert);
			}
		});
		// The message is read once, here, so a later setEmptyListMessage only changes the field
		// and not the list that has already been created.
		cCertificates.setEmptyListMessage(getEmptyListMessage());
		cCertificates.setComparator(new Comparator<IX509Certificate>() {
			@Override
			public int compare(IX509Certificate o1, IX509Certificate o2) {
				// Sorts by subject label without regard to case, so "alice" comes before "Bob".
				return CertificateTools.getSubjectLabel(o1).compareToIgnoreCase(
						CertificateTools.getSubjectLabel(o2));
			}
		});
		cCertificates.addSelectionListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				onSelected(event);
			}
		});
		cCertificates.addOpenListener(new INotificationListener() {
			@Override
			public void handleEvent(Event event) {
				onOpen(event);
			}
		});
		return cCertificates;
	}

	protected void disarm() {
		ICertificateProvider certificateProvider = getCertificateProvider();
		if (certificateProvider instanceof INotificationSupport) {
			((INotificationSupport) certificateProvider)
					.removeNotificationListener(AttributeChangedEvent.ID,
							listenCertificateProviderChanged);
		}
	}

	public IX509CertificateFilter getCertificateFilter() {
		return certificateFilter;
	}

	public ICertificateProvider getCertificateProvider() {
		return certificateProvider;
	}

	public String getEmptyListMessage() {
		return emptyListMessage;
	}

	protected List<IX509Certificate> getListElements() {
		// The filter is passed straight to the provider on every view update, so
		// setCertificateFilter takes effect at the next update.
		return ListTools.toList(getCertificateProvider().lookupCertificates(getCertificateFilter()));
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		// These defaults apply to every instance; the filter and the empty-list text can be
		// changed only through their setters afterwards.
		certificateFilter = AllCertificateFilter.UNIQUE;
		certificateProvider = IdCertificateProvider.get();
		emptyListMessage = "";
		// The field is taken from args[0], so args needs at least one element. A null argument
		// keeps the default provider.
		if (args[0] != null)
			certificateProvider = (ICertificateProvider) args[0];
	}

	protected void onDispose() {
		disarm();
	}

	protected void onOpen(Event event) {
		// nothing to do by default
	}

	protected void onSelected(Event event) {
		// The cast to IX509Certificate holds because the list data comes only from
		// getListElements.
		basicSetValue((IX509Certificate) ((SelectEvent) event).getSelectedElementData());
	}

	public void setCertificateFilter(IX509CertificateFilter certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	public void setEmptyListMessage(String emptyListMessage) {
		this.emptyListMessage = emptyListMessage;
	}
}
