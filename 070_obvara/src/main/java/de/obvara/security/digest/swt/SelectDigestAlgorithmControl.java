/*
 * An SWT composite with a label and a read-only combo for choosing a digest algorithm. Callers
 * pass JCA names to setChoice and setSelected, which map them to display names through JcaToName,
 * and getSelected maps the chosen item back. setChoice must run before setSelected, and a
 * selection must exist before getSelected.
 */
package de.obvara.security.digest.swt;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectDigestAlgorithmControl extends Composite {

	private static final MessageBundle Msg = PACKAGE.Messages;
	/**
	 * Capacity 10 with load factor 1 holds the eight entries below without a rehash.
	 */
	private static final Map<String, String> JcaToName = new HashMap<String, String>(
			10, 1f);
	static {
		JcaToName.put("MD5", "MD5");
		JcaToName.put("SHA1", "SHA1");
		JcaToName.put("SHA224", "SHA224");
		JcaToName.put("SHA256", "SHA256");
		JcaToName.put("SHA384", "SHA384");
		JcaToName.put("SHA512", "SHA512");
		JcaToName.put("RIPEMD160", "RIPEMD160");
		JcaToName.put("RIPEMD256", "RIPEMD256");
	}

	private Combo hashAlgoCombo;

	/**
	 * Constructor for SWT
	 */
	public SelectDigestAlgorithmControl(Composite parent, int style) {
		super(parent, style);
		final GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		setLayout(layout);

		Label hashAlgoLabel = new Label(this, SWT.NONE);
		hashAlgoLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		hashAlgoLabel.setText(Msg.getString("SelectDigestAlgorithmControl.HashAlgoLabel")); //$NON-NLS-1$

		hashAlgoCombo = new Combo(this, SWT.SINGLE | SWT.READ_ONLY);
		GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
		hashAlgoCombo.setLayoutData(layoutData);
	}

	/**
	 * Reverse lookup by value. A name with no mapped entry is returned unchanged, so entries added
	 * by setChoice without a mapping round-trip as given.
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
		return JcaToName.get(jca);
	}

	public String getSelected() {
		int selectionIndex = hashAlgoCombo.getSelectionIndex();
		// Needs a selected item. When the combo has no selection, getSelectionIndex returns -1.
		return getJCA(hashAlgoCombo.getItem(selectionIndex));
	}

	public void setChoice(String[] choices) {
		String[] items = new String[choices.length];
		for (int i = 0; i < items.length; i++) {
			// Names missing from the map are shown as given, for example "SHA3-256" stays
			// "SHA3-256".
			items[i] = JcaToName.getOrDefault(choices[i], choices[i]);
		}
		hashAlgoCombo.setItems(items);
	}

	public void setSelected(String jca) {
		if (hashAlgoCombo.getItemCount() <= 0) {
			throw new IllegalStateException("set the selectable set of choices first"); //$NON-NLS-1$
		}

		// transform the candidate
		String candidateName = getName(jca);
		// When jca has no mapped name, the first item is selected.
		if (StringTools.isEmpty(candidateName)) {
			hashAlgoCombo.select(0);
			return;
		}

		// select the first entry that matches the option
		String[] items = hashAlgoCombo.getItems();
		for (int i = 0; i < hashAlgoCombo.getItemCount(); i++) {
			if (items[i].equals(candidateName)) {
				hashAlgoCombo.select(i);
				return;
			}
		}

		// if nothing found, use the first item
		hashAlgoCombo.select(0);
	}

}
