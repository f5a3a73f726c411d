/*
 * Edits a CodeExit: a type chosen from the registered code-exit handler types, a multi-line source
 * text and, optionally, its argument declaration block. Two optional construction parameters, a
 * fixed type and whether to show the arguments, are read in initMemberVariables and decide in
 * createControl which widgets exist. With a fixed type no combo is built and that type is written
 * back instead of a selection. Changing the combo writes the model and refreshes the view, so the
 * source and argument fields follow the chosen type. setValue replaces null with a new CodeExit,
 * and getValue returns null unless both type and source are defined.
 */
package de.obvara.swt.viewer.codeexit;

import de.obvara.swt.dialog.ArgumentDeclarationDialog;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.codeexit.CodeExitHandlerRegistry;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CodeExitViewer extends Viewer<CodeExit> {

	private TextViewer cSource;

	private ComboViewer cType;

	/**
	 * Fixed code-exit type; when it is non-empty the type combo is not created and cType stays
	 * null.
	 */
	private String staticType;

	private boolean showArgs = true;

	/**
	 * Only created when showArgs is true, so every use checks it for null.
	 */
	private ArgumentDeclarationBlockViewer cArgumentDeclarationBlock;

	/**
	 * Ein neuer CodeExitViewer
	 * 
	 * @param parent
	 * @param style
	 */
	public CodeExitViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 
	 * @param parent
	 * @param style
	 * @param staticType
	 * @param showArgs
	 */
	public CodeExitViewer(Composite parent, int style, String staticType,
			boolean showArgs) {
		super(parent, style, staticType, Boolean.valueOf(showArgs));
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		String source = cSource.stringValue();
		String type;
		// Without a fixed type the combo selection is used: nothing selected gives null, and the
		// blank entry gives an empty string.
		if (!isStaticType()) {
			type = (String) ((IStructuredSelection) cType.getSelection())
					.getFirstElement();
		} else {
			type = getStaticType();
		}
		CodeExit codeExit = basicGetValue();
		if (codeExit == null) {
			return;
		}
		codeExit.setType(type);
		codeExit.setSource(source);
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		// With a fixed type cType is null, so none of the enablement branches below change
		// anything and only source and arguments are filled in. Without one, an undefined or empty
		// type selects the blank entry and disables source and arguments; a real type is selected
		// and enables them.
		if (!basicGetValue().isDefinedType() && !isStaticType()) {
			if (cType != null) {
				cType.setSelection(new StructuredSelection(""));
				cSource.setEnabled(false);
				if (cArgumentDeclarationBlock != null)
					cArgumentDeclarationBlock.setEnabled(false);
			}
		} else {
			String type = !isStaticType() ? basicGetValue().getType()
					: getStaticType();
			if (StringTools.isEmpty(type)) {
				if (cType != null) {
					cType.setSelection(new StructuredSelection(""));
					cSource.setEnabled(false);
					if (cArgumentDeclarationBlock != null)
						cArgumentDeclarationBlock.setEnabled(false);
				}
			} else {
				if (cType != null) {
					cType.setSelection(new StructuredSelection(type));
					cSource.setEnabled(true);
					if (cArgumentDeclarationBlock != null)
						cArgumentDeclarationBlock.setEnabled(true);
				}
			}
		}
		String source = basicGetValue().getSource();
		cSource.setValue(source);
		if (cArgumentDeclarationBlock != null) {
			cArgumentDeclarationBlock.setValue(basicGetValue()
					.getDeclarationBlock());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		if (!isStaticType()) {
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			label.setText("Type");
			cType = new ComboViewer(composite, SWT.READ_ONLY | SWT.DROP_DOWN);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cType.getControl().setLayoutData(data);
			cType.setContentProvider(new ArrayContentProvider());
			cType.setInput(getCodeExitHandlerTypes());
			// Writing the model before refreshing the view stores the new type on the CodeExit, so
			// basicUpdateView sees it; picking the blank entry thus disables the source field.
			cType.addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					updateModel();
					updateView();
				}
			});
		}
		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		label.setText("Source");
		cSource = new TextViewer(composite, SWT.BORDER | SWT.MULTI);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		cSource.getControl().setLayoutData(data);
		if (isShowArgs()) {
			label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			label.setText("Args");
			cArgumentDeclarationBlock = new ArgumentDeclarationBlockViewer(
					composite, SWT.NONE);
			cArgumentDeclarationBlock.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		return composite;
	}

	protected List<String> getCodeExitHandlerTypes() {
		List<String> types = new ArrayList<String>(Arrays
				.asList(CodeExitHandlerRegistry.get()
						.getCodeExitHandlerTypes()));
		// The blank entry lets the user clear the type; sorting puts it first, since the empty
		// string orders before any non-empty string.
		types.add("");
		Collections.sort(types);
		return types;
	}

	/**
	 * @return Returns the staticType.
	 */
	public String getStaticType() {
		return staticType;
	}

	@Override
	public CodeExit getValue() {
		updateModel();
		CodeExit value = super.getValue();
		// An exit that lacks a defined type or a defined source is returned as null. updateModel
		// runs first, so the check uses the current widget contents.
		if (!value.isDefinedType() || !value.isDefinedSource()) {
			return null;
		}
		return value;
	}

	@Override
	protected void initMemberVariables(Object... parameters) {
		super.initMemberVariables(parameters);
		// optional parameters: static type, show args flag
		if (parameters.length > 0) {
			// The values come from the second constructor, which passes the static type first and
			// the boxed show-args flag second.
			staticType = (String) parameters[0];
		}
		if (parameters.length > 1) {
			showArgs = (Boolean) parameters[1];
		}
	}

	/**
	 * @return Returns the showArgs.
	 */
	public boolean isShowArgs() {
		return showArgs;
	}

	/**
	 * @return true if a static type is set.
	 */
	public boolean isStaticType() {
		return !StringTools.isEmpty(getStaticType());
	}

	/**
	 * @param parameter
	 * @return
	 */
	protected Object onArgumentDeclarationCopy(ArgumentDeclaration parameter) {
		return null;
	}

	/**
	 * @return
	 */
	protected Object onArgumentDeclarationCreate() {
		// The new argument takes the declaration context of the exit's own block, an empty name
		// and null as its third argument; a value must be set here.
		return new ArgumentDeclaration(basicGetValue()
				.getDeclarationBlock().getDeclarationContext(), "", null);
	}

	/**
	 * @param parameter
	 * @param isNew
	 * @return
	 */
	protected Object onArgumentDeclarationEdit(ArgumentDeclaration parameter,
			boolean isNew) {
		ArgumentDeclarationDialog ep = new ArgumentDeclarationDialog(
				getControl().getShell(), parameter);
		int result = ep.open();
		// a cancelled dialog discards a new element
		if ((result != 0)) {
			// An existing parameter is returned whatever the dialog result.
			if (isNew) {
				return null;
			}
		}
		return parameter;
	}

	@Override
	public void setValue(CodeExit value) {
		// Replacing null with a new CodeExit gives basicUpdateView and basicUpdateModel a real
		// object to read and write.
		if (value == null) {
			super.setValue(new CodeExit());
		} else {
			super.setValue(value);
		}
	}
}
