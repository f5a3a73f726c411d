/*
 * Edits an IDeclarationBlock as a table of argument declarations with Name, Type and Default
 * columns. Each view update pushes the block into an ObjectListViewer. The list gets a relation
 * handler, built in initMemberVariables, that reads, adds and removes elements on either the block
 * itself or an IDeclarationSupport that owns one. The list's create, edit and reorder actions are
 * routed back to this viewer. New elements take the block's declaration context, edits open an
 * ArgumentDeclarationDialog, and moves reorder the block in place and then report a value change.
 */
package de.obvara.swt.viewer.codeexit;

import de.obvara.swt.dialog.ArgumentDeclarationDialog;
import de.obvara.swt.viewer.common.ObjectListViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;
import de.obvara.tools.functor.IDeclarationSupport;
import de.obvara.tools.reflect.IRelationHandler;
import de.obvara.tools.reflect.RelationHandlerAdapter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ArgumentDeclarationBlockViewer extends Viewer<IDeclarationBlock> {

	/**
	 * Table of the block's elements; it is created in createControl and filled from
	 * basicUpdateView, so it is null until the control exists.
	 */
	private ObjectListViewer cArguments;

	/**
	 * Relation handler that maps an owner to its declaration elements. createControl hands it to
	 * the list, so initMemberVariables has to set it before the control is built, or the list
	 * receives null.
	 */
	private IRelationHandler declarationElementsProvider;

	/**
	 * 
	 * @param parent
	 * @param style
	 */
	public ArgumentDeclarationBlockViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 
	 * @param parent
	 * @param style
	 * @param title
	 * @param titled
	 */
	public ArgumentDeclarationBlockViewer(Composite parent, int style,
			String title, boolean titled) {
		super(parent, style, title, Boolean.valueOf(titled));
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// With no block the list is not touched and keeps whatever it showed before.
		if (basicGetValue() == null) {
			return;
		}
		if (cArguments != null) {
			cArguments.setValue(basicGetValue());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		cArguments = new ObjectListViewer(composite, 0, 15) {

			@Override
			protected Object elementCreate() {
				return onArgumentDeclarationCreate();
			}

			@Override
			protected Object elementCreateCopy(Object element) {
				return onArgumentDeclarationCopy((ArgumentDeclaration) element);
			}

			@Override
			protected void elementDown() {
				if (basicGetValue() == null) {
					return;
				}
				// The single selected element is moved one place toward the end of the block, and
				// the changed block is then passed to onValueChange; with no block nothing moves.
				IDeclarationElement element = (IDeclarationElement) getSingleSelection();
				((IDeclarationBlock) basicGetValue()).moveDown(element);
				onValueChange(basicGetValue());
			}

			@Override
			protected Object elementEdit(Object element, boolean isNew) {
				return onArgumentDeclarationEdit((ArgumentDeclaration) element,
						isNew);
			}

			@Override
			protected void elementUp() {
				if (basicGetValue() == null) {
					return;
				}
				// Same as elementDown, but the selected element moves one place toward the start.
				IDeclarationElement element = (IDeclarationElement) getSingleSelection();
				((IDeclarationBlock) basicGetValue()).moveUp(element);
				onValueChange(basicGetValue());
			}
		};
		cArguments.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		cArguments.setRelationProvider(declarationElementsProvider);
		cArguments.addColumnText("Name", "name", 100, SWT.NONE);
		cArguments.addColumnText("Type", "typeLabel", 150, SWT.NONE);
		cArguments.addColumnText("Default", "defaultLabel", 150, SWT.NONE);
		return composite;
	}

	@Override
	protected void initMemberVariables(Object... parameters) {
		super.initMemberVariables(parameters);
		declarationElementsProvider = new RelationHandlerAdapter() {

			@Override
			public Object[] get(Object owner) {
				if (owner == null) {
					return null;
				}
				// get, insert and remove all resolve the owner the same way. An
				// IDeclarationSupport yields its block, a block is used as is, and any other owner
				// (or a null one) returns null without changing anything.
				IDeclarationBlock db;
				if (owner instanceof IDeclarationSupport) {
					db = ((IDeclarationSupport) owner).getDeclarationBlock();
				} else if (owner instanceof IDeclarationBlock) {
					db = (IDeclarationBlock) owner;
				} else {
					return null;
				}
				return db.getDeclarationElements();
			}

			@Override
			public Object insert(Object owner, Object value) {
				IDeclarationBlock db;
				if (owner instanceof IDeclarationSupport) {
					db = ((IDeclarationSupport) owner).getDeclarationBlock();
				} else if (owner instanceof IDeclarationBlock) {
					db = (IDeclarationBlock) owner;
				} else {
					return null;
				}
				// The value is cast to ArgumentDeclaration, so inserting any other kind of element
				// fails with a ClassCastException. The inserted value itself is returned.
				db.addDeclarationElement((ArgumentDeclaration) value);
				return value;
			}

			@Override
			public Object remove(Object owner, Object value) {
				IDeclarationBlock db;
				if (owner instanceof IDeclarationSupport) {
					db = ((IDeclarationSupport) owner).getDeclarationBlock();
				} else if (owner instanceof IDeclarationBlock) {
					db = (IDeclarationBlock) owner;
				} else {
					return null;
				}
				db.removeDeclarationElement((ArgumentDeclaration) value);
				return value;
			}

			@Override
			public Object update(Object owner, Object oldValue, Object newValue) {
				return newValue;
			}
		};
	}

	/**
	 * @param element
	 * @return
	 */
	protected Object onArgumentDeclarationCopy(ArgumentDeclaration element) {
		return null;
	}

	/**
	 * @return
	 */
	protected Object onArgumentDeclarationCreate() {
		// A new argument gets the declaration context of this viewer's block, an empty name and
		// null as its third argument. This requires a block to be set.
		return new ArgumentDeclaration(basicGetValue()
				.getDeclarationContext(), "", null);
	}

	/**
	 * @param element
	 * @param isNew
	 * @return
	 */
	protected Object onArgumentDeclarationEdit(ArgumentDeclaration element,
			boolean isNew) {
		ArgumentDeclarationDialog ep = new ArgumentDeclarationDialog(
				getControl().getShell(), element);
		int result = ep.open();
		// a cancelled dialog discards a new element
		if ((result != 0)) {
			// For an element that already existed, the same object is returned whatever the dialog
			// result.
			if (isNew) {
				return null;
			}
		}
		return element;
	}

	@Override
	protected void updateEnablement() {
		super.updateEnablement();
		// The table follows this viewer's enabled state; cArguments must already exist, since this
		// call has no null check.
		cArguments.setEnabled(isEnabled());
	}
}
