package com.rentatix.security.device.common.signing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.preferences.IPreferences;

/**
 * Preferences of a digest signer: the default args of its factory (node "args" of the factory's
 * preferences) for the digest algorithm and whether the certificate path is included.
 */
public abstract class CommonDigestSignerPreferencePage extends CommonPreferencesPage {

	static public final String[] DIGEST_ALGORITHMS = new String[] { "SHA-256", "SHA-384", "SHA-512" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Combo cDigestAlgorithm;

	private Button cIncludeCertificateChain;

	private String preferredDigestAlgo;

	protected CommonDigestSignerPreferencePage(String label) {
		super(label);
	}

	/**
	 * A vertically scrolled panel with a grid of the columns as the page's control.
	 */
	protected Composite createControlScrolledPage(Composite parent, int columns) {
		return createControlScrolledPanel(parent, columns);
	}

	protected void createDigestAlgorithm(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(getString("CommonDigestSignerPreferencePage.digestAlgorithm.label")); //$NON-NLS-1$
		cDigestAlgorithm = new Combo(parent, SWT.READ_ONLY);
		cDigestAlgorithm.setItems(DIGEST_ALGORITHMS);
		cDigestAlgorithm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	protected void createIncludeCertificateChain(Composite parent) {
		cIncludeCertificateChain = new Button(parent, SWT.CHECK);
		cIncludeCertificateChain.setText(getString("CommonDigestSignerPreferencePage.includeCertificateChain.label")); //$NON-NLS-1$
		cIncludeCertificateChain.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	/**
	 * The signer runs no configurable preprocessors; nothing is shown for them.
	 */
	protected void createPreprocessors(Composite parent) {
	}

	/**
	 * A heading naming the signer (the factory's label).
	 */
	protected void createSignatureLabel(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(getFactory() == null ? "" : getFactory().getLabel()); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	protected IPreferences getArgsPreferences() {
		return getFactory().getPreferences().node(de.obvara.processor.common.CommonProcessorFactory.PREFS_ARGS);
	}

	protected abstract CommonDigestSignerFactory getFactory();

	@Override
	protected IPreferences createPreferences() {
		return getArgsPreferences();
	}

	/**
	 * The digest algorithm from the factory's default args, SHA-256 when none is set.
	 */
	protected String getPreferredDigestAlgo() {
		if (preferredDigestAlgo != null) {
			return preferredDigestAlgo;
		}
		return getArgsPreferences().get(DigestSignerTools.ARG_HASH_ALGORITHM, DIGEST_ALGORITHMS[0]);
	}

	protected String getString(String key) {
		return MessageBundleTools.getMessageBundle(CommonDigestSignerPreferencePage.class).getString(key);
	}

	@Override
	protected boolean pageCommit() {
		if (cDigestAlgorithm != null && cDigestAlgorithm.getSelectionIndex() >= 0) {
			setPreferredDigestAlgo(cDigestAlgorithm.getItem(cDigestAlgorithm.getSelectionIndex()));
			getArgsPreferences().put(DigestSignerTools.ARG_HASH_ALGORITHM, getPreferredDigestAlgo());
		}
		if (cIncludeCertificateChain != null) {
			getArgsPreferences().putBoolean(CommonDigestSigner.ARG_INCLUDE_CERTIFICATE_PATH, cIncludeCertificateChain.getSelection());
		}
		return super.pageCommit();
	}

	protected void setPreferredDigestAlgo(String value) {
		this.preferredDigestAlgo = value;
	}

	protected void updateView() {
		if (cDigestAlgorithm != null) {
			String algo = getPreferredDigestAlgo();
			for (int i = 0; i < DIGEST_ALGORITHMS.length; i++) {
				// the environment may name an algorithm by its alias, such as "SHA512"
				if (DIGEST_ALGORITHMS[i].equals(DigestAlgorithm.lookupAlgorithmName(algo))) {
					cDigestAlgorithm.select(i);
				}
			}
		}
		if (cIncludeCertificateChain != null) {
			cIncludeCertificateChain.setSelection(getArgsPreferences().getBoolean(CommonDigestSigner.ARG_INCLUDE_CERTIFICATE_PATH, true));
		}
	}
}
