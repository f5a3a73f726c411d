package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Iterator;

/**
 * Base of the certificate providers: a certificate is contained if a lookup of all certificates
 * yields an equal one. Listeners hear of a change of the provider's contents.
 */
public abstract class CommonCertificateProvider implements ICertificateProvider, INotificationSupport {

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	protected CommonCertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (certificate == null) {
			return false;
		}
		for (Iterator<IX509Certificate> it = lookupCertificates(AllCertificateFilter.UNIQUE); it.hasNext();) {
			if (certificate.equals(it.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A name of this provider for a reader.
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public String getDescription() {
		return null;
	}

	public String getIconName() {
		return null;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Tells the listeners that the provider's contents changed.
	 */
	protected void triggerChanged() {
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}
}
