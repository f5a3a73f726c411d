/*
 * Keeps the registered node providers in an in-memory list and hands out library root nodes built
 * from them. It also publishes an MBean for notifications. install runs after construction and
 * uninstall before destruction, and notify sends through the MBean support.
 */
package de.obvara.security.certificate.library.core;

import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNodeProvider;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;

import javax.management.JMException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCertificateLibrary implements ICertificateLibrary {

	private static final Logger Log = LoggerFactory.getLogger(DefaultCertificateLibrary.class);

	private final List<ICertificateLibraryNodeProvider> providers = new ArrayList<>();

	private final CertificateLibraryMBeanSupport mbeanSupport = new CertificateLibraryMBeanSupport();

	@Override
	public void addCertificateLibraryNodeProvider(ICertificateLibraryNodeProvider provider) {
		providers.add(provider);
	}

	@Override
	public ICertificateLibraryContainerNode getCertificateLibraryNode() {
		// A new root is created on each call, so every caller gets its own cache of merged
		// children.
		return new CertificateLibraryNode(this);
	}

	@Override
	public List<ICertificateLibraryNodeProvider> getCertificateLibraryNodeProviders() {
		// Returns a copy so that callers iterating it are not affected by later add or remove
		// calls.
		return new ArrayList<>(providers);
	}

	@PostConstruct
	public void install() {
		try {
			mbeanSupport.mbeanPublish();
		} catch (JMException e) {
			// A publishing failure is only logged; the library keeps working without the MBean.
			Log.warn("cannot install MBean for certificate library ({})", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@Override
	public void notify(String type, String message) {
		mbeanSupport.mbeanSendNotification(type, message);
	}

	@Override
	public void removeCertificateLibraryNodeProvider(ICertificateLibraryNodeProvider provider) {
		providers.remove(provider);
	}

	@PreDestroy
	public void uninstall() {
		try {
			mbeanSupport.mbeanUnpublish();
		} catch (JMException e) {
			Log.warn("cannot uninstall MBean for certificate library ({})", e.getMessage(), e); //$NON-NLS-1$
		}
	}

}
