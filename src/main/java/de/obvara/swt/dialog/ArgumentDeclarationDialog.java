/*
 * Edits one ArgumentDeclaration through an ArgumentDeclarationViewer: createDialogArea hands the
 * declaration to the viewer. Only when the viewer reports valid input does okPressed write the
 * input back with updateModel and then close; Cancel never calls updateModel.
 */
package de.obvara.swt.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import de.obvara.swt.viewer.codeexit.ArgumentDeclarationViewer;
import de.obvara.tools.functor.ArgumentDeclaration;

/**
 * Edits an argument declaration (name, type, default) in a dialog; OK takes the input into the
 * declaration, Cancel leaves it as it was.
 */
public class ArgumentDeclarationDialog extends Dialog {

	private final ArgumentDeclaration declaration;

	private ArgumentDeclarationViewer viewer;

	public ArgumentDeclarationDialog(Shell parentShell, ArgumentDeclaration declaration) {
		super(parentShell);
		this.declaration = declaration;
		// RESIZE is added to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(PACKAGE.Messages.getString("ArgumentDeclarationDialog.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The viewer exists only after the dialog area is built, and okPressed depends on it.
		viewer = new ArgumentDeclarationViewer(area, SWT.NONE);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setValue(declaration);
		return area;
	}

	public ArgumentDeclaration getDeclaration() {
		return declaration;
	}

	@Override
	protected void okPressed() {
		// Invalid input keeps the dialog open and writes nothing into the declaration.
		if (!viewer.isValid()) {
			return;
		}
		viewer.updateModel();
		super.okPressed();
	}
}
