/*
 * Walks a certificate library tree depth first and reports, through the library's notify, each
 * certificate that has expired or expires within a threshold of days. basicRun falls back to the
 * global library when none is set, then recurses from the root with an empty path. The node
 * dispatcher sends certificate nodes to the filter and date check and container nodes to a loop
 * over their children, building slash-separated paths on the way.
 */
package de.obvara.security.certificate.library.monitor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.library.core.CertificateLibrary;
import de.obvara.security.certificate.library.core.ICertificateLibrary;
import de.obvara.security.certificate.library.node.ICertificateLibraryCertificateNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryContainerNode;
import de.obvara.security.certificate.library.node.ICertificateLibraryNode;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.IPathFilter;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple monitor that supervises the validity of certificates in a
 * {@link CertificateLibrary}.
 * 
 */
public class FolderBasedCertificateMonitor extends CommonProcessor<Object> {

	public static final String ARG_FILTER = "filter"; //$NON-NLS-1$

	public static final String ARG_THRESHOLD = "threshold"; //$NON-NLS-1$

	private static final Logger Log = LoggerFactory
			.getLogger(FolderBasedCertificateMonitor.class);

	private IPathFilter filter;

	/**
	 * Warning window in days before notAfter; 0 or less gives no early warning, only expiry
	 * notices.
	 */
	private int threshold;

	private ICertificateLibrary library;

	public FolderBasedCertificateMonitor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		if (library == null) {
			library = CertificateLibrary.get();
		}
		Log.trace("enter FolderBasedCertificateMonitor.basicRun"); //$NON-NLS-1$
		process("", getLibrary().getCertificateLibraryNode()); //$NON-NLS-1$
		ok();
		Log.trace("exit FolderBasedCertificateMonitor.basicRun"); //$NON-NLS-1$
	}

	public IPathFilter getFilter() {
		return filter;
	}

	public ICertificateLibrary getLibrary() {
		return library;
	}

	public int getThreshold() {
		return threshold;
	}

	/**
	 * Prefixes the message with the subject label and path and passes it to the library under the
	 * given type key.
	 */
	protected void notify(String type, String message, String path,
			IX509Certificate certificate) {
		String label = CertificateTools.getSubjectLabel(certificate);
		String txt = "Certificate '" + label + "' at path '" + path + "': "
				+ message;
		getLibrary().notify(type, txt);
	}

	protected void process(String path, ICertificateLibraryCertificateNode node) {
		// The filter must be set and sees the full slash path; it applies to certificate nodes
		// only, while containers are always descended. Read or parse failures are logged as
		// warnings and the walk continues.
		if (!getFilter().accept(path)) {
			return;
		}
		try {
			IX509Certificate certificate = node.getCertificate();
			process(path, certificate);
		} catch (IOException | GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
		}
	}

	protected void process(String path,
			ICertificateLibraryContainerNode node) {
		// Empty child names add no segment, so a child "ca" under the root gets path "/ca" and its
		// child "a.crt" gets "/ca/a.crt".
		for (Iterator iter = node.getChildren().iterator(); iter.hasNext();) {
			ICertificateLibraryNode child = (ICertificateLibraryNode) iter
					.next();
			String childPath = path;
			if (!StringTools.isEmpty(child.getName())) {
				childPath += "/" + child.getName(); //$NON-NLS-1$
			}
			process(childPath, child);
		}
	}

	protected void process(String path, ICertificateLibraryNode node) {
		// Both checks run independently, so a node that is both a certificate and a container is
		// checked and then descended into.
		if (node instanceof ICertificateLibraryCertificateNode) {
			ICertificateLibraryCertificateNode certNode = (ICertificateLibraryCertificateNode) node;
			process(path, certNode);
		}
		if (node instanceof ICertificateLibraryContainerNode) {
			ICertificateLibraryContainerNode containerNode = (ICertificateLibraryContainerNode) node;
			process(path, containerNode);
		}
	}

	/**
	 * Compares notAfter with the current time: past it is reported as expired; otherwise the
	 * threshold is subtracted in calendar days and a warning is sent once that earlier moment has
	 * passed.
	 */
	protected void process(String path, IX509Certificate certificate) {
		GregorianCalendar cNow = new GregorianCalendar();
		GregorianCalendar cNotAfter = new GregorianCalendar();
		cNotAfter.setTime(certificate.getNotAfter());
		if (cNotAfter.before(cNow)) {
			notify("certificate.expired", //$NON-NLS-1$
					"Expired at " + DateFormat.getDateTimeInstance().format(cNotAfter.getTime()), //$NON-NLS-1$
					path, certificate);
		} else {
			GregorianCalendar cWarnAfter = new GregorianCalendar();
			cWarnAfter.setTime(cNotAfter.getTime());
			cWarnAfter.add(Calendar.DAY_OF_MONTH, -getThreshold());
			if (cWarnAfter.before(cNow)) {
				// TimeUnit.DAYS.convert truncates, so 9.8 days remaining are reported as 9 days,
				// and less than a day as 0.
				long daysLeft = TimeUnit.DAYS.convert(cNotAfter.getTimeInMillis() - cNow.getTimeInMillis(), TimeUnit.MILLISECONDS);
				notify("certificate.willexpire", //$NON-NLS-1$
						"About to expire in " + daysLeft + " days.", //$NON-NLS-1$ //$NON-NLS-2$
						path, certificate);
			}
		}
	}

	public void setFilter(IPathFilter filter) {
		this.filter = filter;
	}

	public void setLibrary(ICertificateLibrary library) {
		this.library = library;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

}
