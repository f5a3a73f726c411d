package com.rentatix.security.certificate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.rentatix.claptz.common.ui.IComponent;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.ui.Toolkit;

/**
 * Creates the certificate viewer of the desktop: a processor that shows the certificate given in
 * the arg "certificate" (subject, issuer, serial number, validity, type) in a dialog over the
 * "parentWindow" component, and returns the certificate. Without a user interface it only returns
 * it.
 */
@SuppressWarnings("rawtypes")
public class CertificateViewerFactory extends CommonProcessorFactory {

	public static final String ID = CertificateViewerFactory.class.getName();

	static private final MessageBundle Msg = MessageBundleTools.getMessageBundle(CertificateViewerFactory.class);

	/**
	 * The viewer processor.
	 */
	static public class CertificateViewer extends CommonProcessor<IX509Certificate> {

		public CertificateViewer(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			final IX509Certificate certificate = (IX509Certificate) getArgs().get("certificate"); //$NON-NLS-1$
			if (certificate == null) {
				throw new IllegalArgumentException("no certificate to show"); //$NON-NLS-1$
			}
			setResult(certificate);
			if (!Toolkit.get().isSilent()) {
				final Object parent = getArgs().get("parentWindow"); //$NON-NLS-1$
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						Shell shell = null;
						if (parent instanceof IComponent && ((IComponent) parent).getImpl() instanceof Control) {
							shell = ((Control) ((IComponent) parent).getImpl()).getShell();
						}
						if (shell == null) {
							shell = Display.getDefault().getActiveShell();
						}
						MessageDialog.openInformation(shell, Msg.getString("CertificateViewer.Title"), describe(certificate)); //$NON-NLS-1$
					}
				});
			}
			ok();
		}
	}

	/**
	 * The text the viewer shows.
	 */
	static public String describe(IX509Certificate certificate) {
		StringBuilder result = new StringBuilder();
		result.append(Msg.getString("CertificateViewer.Subject")).append(": ").append(certificate.getSubjectX500Principal()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		result.append(Msg.getString("CertificateViewer.Issuer")).append(": ").append(certificate.getIssuerX500Principal()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		result.append(Msg.getString("CertificateViewer.SerialNumber")).append(": ").append(certificate.getSerialNumber()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		result.append(Msg.getString("CertificateViewer.Validity")).append(": ").append(certificate.getNotBefore()).append(" - ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(certificate.getNotAfter()).append('\n');
		result.append(Msg.getString("CertificateViewer.Type")).append(": ").append(certificate.getType()); //$NON-NLS-1$ //$NON-NLS-2$
		return result.toString();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) {
		return new CertificateViewer(this);
	}
}
