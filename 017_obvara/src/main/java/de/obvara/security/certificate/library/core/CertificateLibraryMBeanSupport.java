/*
 * Supplies the JMX hooks for the certificate library. MBeanSupport calls them to obtain the MBean
 * instance, its domain and its key properties, which publishing and notification sending then use.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.tools.jmx.MBeanSupport;

import java.util.Hashtable;

import javax.management.NotificationBroadcasterSupport;

public class CertificateLibraryMBeanSupport extends MBeanSupport {

	public interface CertificateLibraryMBeanMBean {
	}

	/**
	 * Declares no attributes or operations; it serves only to broadcast notifications.
	 */
	public class CertificateLibraryMBean extends NotificationBroadcasterSupport
			implements CertificateLibraryMBeanMBean {
	}

	@Override
	protected NotificationBroadcasterSupport mbeanCreate() {
		return new CertificateLibraryMBean();
	}

	@Override
	protected void mbeanDeclareProperties(Hashtable<String, String> properties) {
		properties.put("type", "env"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected String mbeanGetDomain() {
		return "de.obvara.certificatestore"; //$NON-NLS-1$
	}

}
