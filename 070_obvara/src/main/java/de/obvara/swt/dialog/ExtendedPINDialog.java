/*
 * Collects a PIN either from an on-screen keypad or from a masked text field, and hands it out as
 * a Secret through the password-provider interface. Both input modes write to one growing char
 * array, so switching modes keeps what was already typed. updateEntry disposes the entry panel's
 * children and rebuilds them for the current mode, then sets the switch button's icon and label.
 * The mode flag is static and therefore shared by every dialog of this class. The dialog area has
 * to exist before the button bar, and both before updateEntry, because each step uses widgets made
 * by the one before.
 */
package de.obvara.swt.dialog;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * An advanced pin dialog that allows switching between virtual pinpad and
 * keyboard.
 * <p>
 * The selected mode is stored in the static variable 'virtualPinPad' and
 * accessed by all instances of this dialog.
 */
public class ExtendedPINDialog extends Dialog implements IPasswordProvider,
		IPrompter {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Only text-field input checks this flag; the keypad produces nothing but digits anyway.
	 */
	private boolean numeric = false;

	private String title;

	private String message;

	/**
	 * Starts empty rather than null, so getPassword and the length checks work even if nothing was
	 * typed.
	 */
	private char[] pin = new char[0];

	private Composite entryPanel;

	private Button switchLayout;

	/**
	 * Static, so the mode chosen in one dialog becomes the starting mode of the next one opened.
	 */
	private static boolean virtualPinPad = true;

	/**
	 * The displayed value
	 */
	private Label cDisplay;

	/**
	 * The editable text.
	 */
	private Text pinText;

	/**
	 * Created in createDialogArea and disposed in close; both entry modes use it.
	 */
	private Font font;

	/**
	 * Digits are appended, backspace removes the last character, escape cancels and enter
	 * confirms. Setting doit to false stops the widget from also handling the key itself.
	 */
	private KeyListener listenKey = new KeyListener() {

		@Override
		public void keyReleased(KeyEvent e) {
			// ignore
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if ((e.character >= '0') && (e.character <= '9')) {
				e.doit = false;
				onKeyPressed(e.character);
			} else if (e.character == '\b') { // remove back
				e.doit = false;
				onBackPressed();
			} else if (e.character == '\u001B') { // remove all/leave
				e.doit = false;
				cancelPressed();
			} else if (e.character == '\r') { // leave with "ok"
				e.doit = false;
				okPressed();
			}
		}
	};

	/**
	 * Reads the string createKey stored as the button's data and appends its first character, so
	 * pressing the button labelled "7" appends '7'.
	 */
	private SelectionListener keyHandler = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			String button = (String) e.widget.getData();
			onKeyPressed(button.charAt(0));
		}
	};

	private SelectionListener backHandler = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			onBackPressed();
		}
	};

	private SelectionListener cancelHandler = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			cancelPressed();
		}
	};

	private SelectionListener okHandler = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			okPressed();
		}
	};

	public ExtendedPINDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Walks the whole control tree, so a composite passed in registers the listener on every
	 * nested child too.
	 */
	protected void addKeyListener(Control control) {
		control.addKeyListener(listenKey);
		if (control instanceof Composite) {
			Control[] childs = ((Composite) control).getChildren();
			for (int i = 0; i < childs.length; i++) {
				addKeyListener(childs[i]);
			}
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// 1025 is the id given to the mode-switch button in createButtonsForButtonBar; pressing it
		// flips the mode and rebuilds the entry instead of closing the dialog.
		if (1025 == buttonId) {
			setVirtualPinPad(!isVirtualPinPad());
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void cancelPressed() {
		// The text field may already be disposed when the keypad is showing, so it is cleared only
		// while it still exists.
		if (pinText != null && !pinText.isDisposed()) {
			pinText.setText(""); //$NON-NLS-1$
		}
		// Dropping the collected digits means a later getPassword after a cancel returns an empty
		// secret.
		pin = new char[0];
		super.cancelPressed();
	}

	@Override
	public boolean close() {
		// Null until createDialogArea has run, so a dialog closed before its contents exist skips
		// the disposal.
		if (font != null) {
			font.dispose();
		}
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
		if (getTitle() != null) {
			newShell.setText(getTitle());
		} else {
			newShell.setText(Msg.getString("PINDialog.Title")); //$NON-NLS-1$
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Its text and image are placeholders; updateEntry replaces both once the entry panel
		// holds the current mode.
		switchLayout = createButton(parent, 1025, "...", false);
		((Button)createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true)).setImage(SWTTools.getImage("icons/pindialog/ok", //$NON-NLS-1$
						this.getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(),
						true));
		(createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false)).setImage(SWTTools.getImage("icons/pindialog/cancel", //$NON-NLS-1$
						this.getClass(), null, EnumIconSize.MEDIUM, entryPanel.getDisplay(),
						true));
	}

	@Override
	protected Control createContents(Composite parent) {
		// updateEntry is called only here, after the dialog area and button bar both exist,
		// because it needs entryPanel and switchLayout.
		Control contents = super.createContents(parent);
		updateEntry();
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compound = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		compound.setLayout(layout);
		compound.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Created before any keypad button or text field, since createKey and createEntryText both
		// apply it.
		font = new Font(compound.getDisplay(), "Helvetica", 12, SWT.BOLD);
		Label pinpadIcon = new Label(compound, SWT.NONE);
		pinpadIcon.setImage(SWTTools.getImage("icons/pindialog/key", this.getClass(), null, EnumIconSize.XLARGE, parent.getDisplay(),
				true));
		pinpadIcon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false));
		Label aLabel = new Label(compound, SWT.WRAP);
		aLabel.setText(getMessage());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 10;
		data.widthHint = 400;
		aLabel.setLayoutData(data);
		// insert placeholder for entry
		entryPanel = new Composite(compound, SWT.NONE);
		GridLayout pinLayout = new GridLayout(1, false);
		pinLayout.marginHeight = 0;
		pinLayout.marginWidth = 0;
		entryPanel.setLayout(pinLayout);
		GridData fillWidth =  new GridData(SWT.FILL, SWT.FILL,
				true, true);
		fillWidth.horizontalSpan=2;
		entryPanel.setLayoutData(fillWidth);
		return compound;
	}

	protected void createEntryText(Composite parent) {
		pinText = new Text(parent, SWT.SINGLE | SWT.LEFT | SWT.PASSWORD
				| SWT.BORDER);
		// The field accepts at most 40 characters, so the PIN gathered in text mode never exceeds
		// that length.
		pinText.setTextLimit(40);
		pinText.setFont(font);
		GridData textPinData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textPinData.verticalIndent = 20;
		pinText.setLayoutData(textPinData);
		pinText.setFocus();
		// The verify listener can reject a key before it changes the text, while the modify
		// listener copies the full text into pin after every change.
		pinText.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent event) {
				onEntryTextVerify(event);
			}
		});
		pinText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				onEntryTextModify();
			}
		});
	}

	/**
	 * The display label shows one X per collected digit and never shows the digits themselves.
	 */
	protected void createEntryVirtualPinpad(Composite parent) {
		// setup display field
		cDisplay = new Label(parent, SWT.BORDER);
		GridData textPinData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cDisplay.setLayoutData(textPinData);
		cDisplay.setFont(font);
		// setup keypad
		Composite keypad = new Composite(parent, SWT.NONE);
		keypad.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
		// Four columns give rows of 1 2 3 cancel, 4 5 6 back, 7 8 9 blank, and blank 0 blank ok.
		keypad.setLayout(new GridLayout(4, false));
		createKey(keypad, "1", null, keyHandler);
		createKey(keypad, "2", null, keyHandler);
		createKey(keypad, "3", null, keyHandler);
		createKey(keypad, null, "icons/pindialog/cancel", cancelHandler);
		createKey(keypad, "4", null, keyHandler);
		createKey(keypad, "5", null, keyHandler);
		createKey(keypad, "6", null, keyHandler);
		createKey(keypad, null, "icons/pindialog/back", backHandler);
		createKey(keypad, "7", null, keyHandler);
		createKey(keypad, "8", null, keyHandler);
		createKey(keypad, "9", null, keyHandler);
		// Blank keys only fill grid cells; they get no handler, so pressing them does nothing.
		createKey(keypad, " ", null, null);
		createKey(keypad, " ", null, null);
		createKey(keypad, "0", null, keyHandler);
		createKey(keypad, " ", null, null);
		createKey(keypad, null, "icons/pindialog/ok", okHandler);
	}

	protected Button createKey(Composite parent, String aText,
			String anIconLocation, SelectionListener aHandler) {
		Button button = new Button(parent, SWT.PUSH | SWT.CENTER
				| SWT.FLAT);
		GridData data1 = new GridData(SWT.FILL, SWT.FILL, false, false);
		data1.widthHint = 50;
		data1.heightHint = 50;
		button.setLayoutData(data1);
		button.setFont(font);
		if (aText != null) {
			button.setText(aText);
			// The text is also stored as data because keyHandler reads the digit from there.
			button.setData(aText);
		}
		if (anIconLocation != null) {
			button.setImage(SWTTools.getImage(anIconLocation, this.getClass(), null,
					EnumIconSize.MEDIUM, parent.getDisplay(), true));
		}
		if (aHandler != null) {
			button.addSelectionListener(aHandler);
		}
		return button;
	}

	/**
	 * The message of this dialog
	 * 
	 * @return The message of this dialog
	 */
	public String getMessage() {
		// Without an explicit message the default text from the message bundle is shown.
		if (message == null) {
			return Msg.getString("PINDialog.Label"); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * @see de.obvara.tools.authenticate.IPasswordProvider#getPassword()
	 */
	public Secret getPassword() {
		// Hands over the array and resets the field, so the caller owns the result and a second
		// call returns an empty secret.
		char[] data = pin;
		pin = new char[0];
		return new Secret(data);
	}

	/**
	 * The title of this dialog
	 * 
	 * @return The title of this dialog
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return true if the pin should be numeric.
	 */
	public boolean isNumeric() {
		return numeric;
	}

	public boolean isVirtualPinPad() {
		return virtualPinPad;
	}

	protected void onBackPressed() {
		// Backspace on an empty PIN is ignored rather than shrinking the array below zero.
		if (pin.length == 0) {
			return;
		}
		// A new array one shorter is copied from the old one, so "123" becomes "12".
		char[] newpin = new char[pin.length - 1];
		System.arraycopy(pin, 0, newpin, 0, newpin.length);
		pin = newpin;
		updateEntryVirtualPinpad();
	}

	protected void onEntryTextModify() {
		// Replaces the whole array from the field's current text instead of appending, so edits
		// anywhere in the field are reflected.
		pin = pinText.getText().toCharArray();
	}

	protected void onEntryTextVerify(VerifyEvent ev) {
		if (isNumeric()) {
			// Events with no typed character, such as the setText in updateEntryText, pass
			// unchecked so the restored PIN is not rejected.
			if (ev.character == 0) {
				return;
			}
			// In numeric mode a typed non-digit is refused and the display beeps; for example "a"
			// is dropped while "5" goes through.
			if ((ev.character < '0') || (ev.character > '9')) {
				ev.doit = false;
				ev.display.beep();
			}
		}
	}

	protected void onKeyPressed(char aChar) {
		// Each key press allocates a new array one longer and copies the old digits over, so "12"
		// plus '3' gives a three-element array "123".
		char[] newpin = new char[(pin == null ? 0 : pin.length) + 1];
		if (pin != null) {
			System.arraycopy(pin, 0, newpin, 0, pin.length);
		}
		newpin[newpin.length - 1] = aChar;
		pin = newpin;
		updateEntryVirtualPinpad();
	}

	protected void removeKeyListener(Control control) {
		control.removeKeyListener(listenKey);
		if (control instanceof Composite) {
			Control[] childs = ((Composite) control).getChildren();
			for (int i = 0; i < childs.length; i++) {
				removeKeyListener(childs[i]);
			}
		}
	}

	@Override
	protected void setButtonLayoutData(Button button) {
		// Buttons get a plain fill layout here instead of the dialog's default button sizing.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		button.setLayoutData(data);
	}

	public void setMessage(String aMessage) {
		this.message = aMessage;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	public void setTitle(String title) {
		this.title = title;
		// Before the shell exists only the field is set; configureShell applies it when the shell
		// is created.
		if (getShell() == null) {
			return;
		}
		getShell().setText(title);
	}

	public void setVirtualPinPad(boolean aVirtualPinPad) {
		// Writing the static flag affects all instances, but only this dialog's entry is rebuilt
		// at once.
		virtualPinPad = aVirtualPinPad;
		updateEntry();
	}

	protected void updateEntry() {
		if (entryPanel == null || entryPanel.isDisposed()) {
			return;
		}
		// The children for the old mode are disposed before the new ones are made; otherwise both
		// entry forms would sit in the panel together.
		Control[] entryControls = entryPanel.getChildren();
		for (Control control : entryControls) {
			control.dispose();
		}
		if (isVirtualPinPad()) {
			createEntryVirtualPinpad(entryPanel);
			updateEntryVirtualPinpad();
		} else {
			createEntryText(entryPanel);
			updateEntryText();
		}
		// The switch button always offers the mode that is not active: the keyboard icon while the
		// keypad shows, the pinpad icon while the text field shows.
		if (isVirtualPinPad()) {
			Image keyboard = SWTTools.getImage("icons/pindialog/keyboard", //$NON-NLS-1$
					this.getClass(),null, EnumIconSize.MEDIUM, entryPanel
							.getDisplay(), true);
			switchLayout.setImage(keyboard);
			switchLayout.setText(Msg.getString("ExtendedPINDialog.useKeyboard.label")); //$NON-NLS-1$
			switchLayout.pack();
		} else {
			Image pinpad = SWTTools.getImage("icons/pindialog/pinpad", //$NON-NLS-1$
					this.getClass(),null, EnumIconSize.MEDIUM, entryPanel
							.getDisplay(), true);
			switchLayout.setImage(pinpad);
			switchLayout.setText(Msg.getString("ExtendedPINDialog.usePinpad.label")); //$NON-NLS-1$
			switchLayout.pack();
		}
		// The shell is packed because the two entry forms differ in size, so the dialog grows or
		// shrinks to fit after a switch.
		getShell().pack();
		entryPanel.layout(true, true);
	}

	protected void updateEntryText() {
		if (pin == null) {
			pinText.setText(""); //$NON-NLS-1$
		} else {
			pinText.setText(new String(pin));
		}
		// Puts the caret after the restored characters, so typing continues at the end of the PIN.
		pinText.setSelection(pin.length, pin.length);
	}

	protected void updateEntryVirtualPinpad() {
		StringBuilder sb = new StringBuilder();
		// A PIN of four digits shows as "XXXX"; an empty one clears the display.
		int size = (pin == null ? 0 : pin.length);
		for (int i = 0; i < size; i++) {
			sb.append("X"); //$NON-NLS-1$
		}
		cDisplay.setText(sb.toString());
	}

	/**
	 * @see de.obvara.tools.prompter.IPrompter#setMessage(Object)
	 */
	public void setMessage(Object message) {
		// Converts any prompter object to its string form, while null stays null so getMessage
		// falls back to the default text.
		setMessage(message == null ? null : message.toString());
	}

	/**
	 * @see de.obvara.tools.prompter.IPrompter#setTitle(Object)
	 */
	public void setTitle(Object title) {
		// A null title reaches setTitle as null, and configureShell then uses the bundle's default
		// title.
		setTitle(title == null ? null : title.toString());
	}

}
