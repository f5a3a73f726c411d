package de.obvara.security.digest.swt;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A SWT UI component for selecting a digest algorithm (e.g.
 * {@link java.security.MessageDigest}).
 */
public class HashAlgorithmSelector extends Composite {

	private static final MessageBundle Msg = PACKAGE.Messages;

	// map jca names to pretty names
	private static final Map<String, String> JcaToName = new HashMap<String, String>(
			10, 1);

	static {
		// bindings that have identical names
		JcaToName.put("MD5", "MD5"); //$NON-NLS-1$
		JcaToName.put("SHA1", "SHA1"); //$NON-NLS-1$
		JcaToName.put("SHA224", "SHA224"); //$NON-NLS-1$
		JcaToName.put("SHA256", "SHA256"); //$NON-NLS-1$
		JcaToName.put("SHA384", "SHA384"); //$NON-NLS-1$
		JcaToName.put("SHA512", "SHA512"); //$NON-NLS-1$
		JcaToName.put("RIPEMD160", "RIPEMD160"); //$NON-NLS-1$
		JcaToName.put("RIPEMD256", "RIPEMD256"); //$NON-NLS-1$
	}

	private Combo hashAlgoCombo;

	public HashAlgorithmSelector(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		setLayout(gridLayout);
		Label certificateLabel = new Label(this, SWT.NONE);
		certificateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		certificateLabel.setText(Msg.getString("SelectDigestAlgorithmControl.HashAlgoLabel")); //$NON-NLS-1$
		hashAlgoCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		hashAlgoCombo.setLayoutData(gridData);
	}

	/**
	 * Reverse lookup by display name; a name not in the map is returned unchanged.
	 */
	private String getJCA(String name) {
		for (Map.Entry<String, String> entry : JcaToName.entrySet()) {
			if (name.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return name;
	}

	private String getName(String jca) {
		// Yields null for a JCA name that is not in the map.
		return JcaToName.get(jca);
	}

	/**
	 * Requires a selected item; the displayed name is translated back to its JCA name.
	 */
	public String getSelected() {
		int idx = hashAlgoCombo.getSelectionIndex();
		return getJCA(hashAlgoCombo.getItem(idx));
	}

	/**
	 * Item i of the combo shows algorithms[i], so the order given by the caller is kept.
	 */
	public void setChoice(String[] algorithms) {
		String[] items = new String[algorithms.length];
		for (int i = 0; i < items.length; i++) {
			String name = getName(algorithms[i]);
			items[i] = name != null ? name : algorithms[i];
		}
		hashAlgoCombo.setItems(items);
	}

	/**
	 * Set the algorithm that should be selected, given by its JCA name. If the
	 * JCA name cannot be mapped or is not among the choices, the first choice
	 * is selected.
	 * 
	 * @param name
	 *            the JCA name of the algorithm
	 */
	public void setSelected(String name) {
		// setChoice must be called first, otherwise there is nothing to select.
		if (hashAlgoCombo.getItemCount() <= 0) {
			throw new IllegalStateException(
					"set the selectable set of choices first"); //$NON-NLS-1$
		}

		// From here name holds the display name; an unmapped JCA name becomes null and falls
		// through to the first choice.
		name = getName(name);
		if (StringTools.isEmpty(name)) {
			// no name given, select the first index (pretty arbitrary)
			hashAlgoCombo.select(0);
			return;
		}

		String[] items = hashAlgoCombo.getItems();
		for (int i = 0; i < hashAlgoCombo.getItemCount(); i++) {
			if (items[i].equals(name)) {
				hashAlgoCombo.select(i);
				return;
			}
		}
		// no match found in combo box: choose the first index
		// (pretty arbitrary)
		hashAlgoCombo.select(0);
	}

	public void addSelectionListener(SelectionListener listener) {
		hashAlgoCombo.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		hashAlgoCombo.removeSelectionListener(listener);
	}

}
