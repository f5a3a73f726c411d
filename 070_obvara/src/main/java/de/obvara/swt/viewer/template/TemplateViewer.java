/*
 * Edits a text template as an ordered list of text elements, literals and variables, shown in a
 * one-column list without header. The add button opens a popup menu built from a tree of variable
 * groups, followed by optional entries for a custom variable, a space, a newline and a free
 * literal; each entry appends an element, some only after an edit dialog. Up and down move the
 * selected element by one place. setStringValue parses a template string into elements using the
 * same variable set as the menu, and getStringValue joins the elements' template forms back into
 * one string.
 */
package de.obvara.swt.viewer.template;

import de.obvara.swt.dialog.InputDialog;
import de.obvara.swt.viewer.common.AbstractObjectListViewer;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.CollectionRelationHandler;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.template.model.ITextElement;
import de.obvara.tools.template.model.IVariableNodeContainer;
import de.obvara.tools.template.model.TaggedStringParser;
import de.obvara.tools.template.model.TextLiteral;
import de.obvara.tools.template.model.TextVariable;
import de.obvara.tools.template.model.TextVariableGroup;
import de.obvara.tools.template.model.TextVariableNode;
import de.obvara.tools.template.model.VariableSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

public class TemplateViewer extends AbstractObjectListViewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by every variable menu item; it adds the TextVariable stored as the item's data. It
	 * is created in initMemberVariables, so it must exist before any menu is built.
	 */
	private SelectionListener listenTextVariableSelected;

	/**
	 * Built lazily by getVariableSet; feeds both the popup menu and the parser in setStringValue.
	 */
	private IVariableNodeContainer variableSet;

	/**
	 * These four flags are read each time the popup is built, so a change shows at the next click
	 * on add.
	 */
	private boolean allowCustomVariable = true;

	private boolean allowSpace = true;

	private boolean allowNewline = true;

	private boolean allowLiteral = true;

	/**
	 * Kept so the previous popup can be disposed before a new one is made.
	 */
	private Menu popupMenu;

	public TemplateViewer(Composite parent, int style) {
		this(parent, style, 15);
	}

	public TemplateViewer(Composite parent, int style, int sizeHint) {
		super(parent, style, sizeHint);
	}

	protected Menu createMenu() {
		Menu menu = new Menu(getControl().getShell(), SWT.POP_UP);
		// The variable tree comes first; a separator always follows before the space, newline and
		// literal entries, even if all three are switched off.
		populateMenu(menu, getVariableSet());
		if (isAllowCustomVariable()) {
			new MenuItem(menu, SWT.SEPARATOR);
			MenuItem itemCustom = new MenuItem(menu, SWT.PUSH);
			itemCustom.setText(Msg.getString("TemplateViewer.MenuAddVariableLabel")); //$NON-NLS-1$
			itemCustom.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextVariable();
				}
			});
		}
		new MenuItem(menu, SWT.SEPARATOR);
		if (isAllowSpace()) {
			MenuItem itemSpace = new MenuItem(menu, SWT.PUSH);
			itemSpace.setText(Msg.getString("TemplateViewer.MenuAddSpaceLabel")); //$NON-NLS-1$
			itemSpace.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TextLiteral textNode = new TextLiteral(" "); //$NON-NLS-1$
					elementAdd(textNode);
				}
			});
		}
		if (isAllowNewline()) {
			MenuItem itemReturn = new MenuItem(menu, SWT.PUSH);
			itemReturn.setText(Msg
					.getString("TemplateViewer.MenuAddNewlineLabel")); //$NON-NLS-1$
			itemReturn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					TextLiteral textNode = new TextLiteral("\n"); //$NON-NLS-1$
					elementAdd(textNode);
				}
			});
		}
		if (isAllowLiteral()) {
			MenuItem itemLiteral = new MenuItem(menu, SWT.PUSH);
			itemLiteral.setText(Msg
					.getString("TemplateViewer.MenuAddLiteralLabel")); //$NON-NLS-1$
			itemLiteral.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					elementAddTextLiteral();
				}
			});
		}
		return menu;
	}

	/**
	 * Adds a cascade item labeled with the group and returns its submenu, which populateMenu then
	 * fills with the group's children.
	 */
	protected Menu createMenu(Menu menu, TextVariableGroup group) {
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(group.getLabel());
		Menu menuSub = new Menu(item);
		item.setMenu(menuSub);
		return menuSub;
	}

	protected MenuItem createMenuItem(Menu menu, TextVariable variable) {
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(variable.getLabel());
		item.setData(variable);
		item.addSelectionListener(listenTextVariableSelected);
		return item;
	}

	protected TextVariable createTextVariable(IVariableNodeContainer parent,
			String id) {
		return new TextVariable(parent, id);
	}

	protected TextVariableGroup createTextVariableGroup(
			IVariableNodeContainer parent, String id) {
		return new TextVariableGroup(parent, id);
	}

	/**
	 * Default variable tree: three groups with four variables each. Each variable is created with
	 * its group as parent and the returned objects are not kept; subclasses can change the nodes
	 * through the two factory methods.
	 */
	protected IVariableNodeContainer createVariableSet() {
		VariableSet result = new VariableSet();
		{
			TextVariableGroup subject = createTextVariableGroup(result,
					"digestsigner.subject"); //$NON-NLS-1$
			createTextVariable(subject, "digestsigner.subject.CN"); //$NON-NLS-1$
			createTextVariable(subject, "digestsigner.subject.O"); //$NON-NLS-1$
			createTextVariable(subject, "digestsigner.subject.OU"); //$NON-NLS-1$
			createTextVariable(subject, "digestsigner.subject.C"); //$NON-NLS-1$
		}
		{
			TextVariableGroup issuer = createTextVariableGroup(result,
					"digestsigner.issuer"); //$NON-NLS-1$
			createTextVariable(issuer, "digestsigner.issuer.CN"); //$NON-NLS-1$
			createTextVariable(issuer, "digestsigner.issuer.O"); //$NON-NLS-1$
			createTextVariable(issuer, "digestsigner.issuer.OU"); //$NON-NLS-1$
			createTextVariable(issuer, "digestsigner.issuer.C"); //$NON-NLS-1$
		}
		{
			TextVariableGroup issuer = createTextVariableGroup(result,
					"info"); //$NON-NLS-1$
			createTextVariable(issuer, "info.Name"); //$NON-NLS-1$
			createTextVariable(issuer, "info.Reason"); //$NON-NLS-1$
			createTextVariable(issuer, "info.Location"); //$NON-NLS-1$
			createTextVariable(issuer, "info.ContactInfo"); //$NON-NLS-1$
		}
		return result;
	}

	@Override
	protected void elementAdd() {
		// Adding never inserts directly; it opens the element menu centered on the add button.
		popup(getBtnAdd());
	}

	protected void elementAddTextLiteral() {
		// Starts empty and is appended only if the dialog is confirmed; cancel leaves the list
		// untouched.
		TextLiteral textNode = new TextLiteral(""); //$NON-NLS-1$
		if (elementEditTextLiteral(textNode)) {
			elementAdd(textNode);
		}
	}

	protected void elementAddTextVariable() {
		TextVariable textNode = new TextVariable(""); //$NON-NLS-1$
		if (elementEditTextVariable(textNode)) {
			elementAdd(textNode);
		}
	}

	protected void elementAddTextVariable(Widget widget) {
		// Adds the very TextVariable object that createMenuItem placed as data on the menu item.
		elementAdd((TextVariable) widget.getData());
	}

	@Override
	protected void elementDown() {
		ITextElement element = (ITextElement) getSingleSelection();
		List<ITextElement> elements = (List<ITextElement>) basicGetValue();
		// Example: list [a, b, c] with b selected gives index 1; removing b leaves [a, c] and
		// inserting at 2 gives [a, c, b]. The bound size - 1 keeps the last element in place, and
		// -1 (selection not in the list) does nothing.
		int index = elements.indexOf(element);
		if (index >= 0 && index < elements.size() - 1) {
			// swap index and index +1
			elements.remove(element);
			elements.add(index + 1, element);
			setSingleSelection(element);
			updateView();
		}
	}

	@Override
	protected Object elementEdit(Object element, boolean newElement) {
		ITextElement textNode = (ITextElement) element;
		if (textNode != null && textNode.isEditable()) {
			if (textNode instanceof TextLiteral) {
				elementEditTextLiteral((TextLiteral) textNode);
			} else {
				elementEditTextVariable((TextVariable) textNode);
			}
		}
		return element;
	}

	protected boolean elementEditTextLiteral(TextLiteral textNode) {
		InputDialog inputDialog = new InputDialog(
				getControl().getShell(),
				Msg.getString("TemplateViewer.DialogLiteralEditTitle"), //$NON-NLS-1$
				Msg.getString("TemplateViewer.DialogLiteralEditLabel"), //$NON-NLS-1$
				null, textNode.getText(), false);
		// Multiline so the literal can contain line breaks.
		inputDialog.setMultiline(true);
		if (inputDialog.open() == IDialogConstants.OK_ID) {
			textNode.setText(inputDialog.getValue());
			return true;
		} else {
			return false;
		}
	}

	protected boolean elementEditTextVariable(TextVariable textNode) {
		InputDialog inputDialog = new InputDialog(
				getControl().getShell(),
				Msg.getString("TemplateViewer.DialogVariableEditTitle"), //$NON-NLS-1$
				Msg.getString("TemplateViewer.DialogVariableEditLabel"), //$NON-NLS-1$
				null, textNode.getVariable(), false);
		if (inputDialog.open() == IDialogConstants.OK_ID) {
			textNode.setVariable(inputDialog.getValue());
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void elementUp() {
		ITextElement element = (ITextElement) getSingleSelection();
		List<ITextElement> elements = (List<ITextElement>) basicGetValue();
		int index = elements.indexOf(element);
		// Example: [a, b, c] with c selected gives index 2; removing c and inserting at 1 yields
		// [a, c, b]. Index 0 (already first) and -1 (not found) change nothing.
		if (index > 0) {
			// swap index and index -1
			elements.remove(element);
			elements.add(index - 1, element);
			setSingleSelection(element);
			updateView();
		}
	}

	public String getStringValue() {
		// Concatenates each element's template form in list order; an empty list yields the empty
		// string.
		List<ITextElement> elements = (List<ITextElement>) getValue();
		StringBuilder sb = new StringBuilder();
		for (ITextElement textElement : elements) {
			sb.append(textElement.toTemplate());
		}
		return sb.toString();
	}

	public IVariableNodeContainer getVariableSet() {
		if (variableSet == null) {
			variableSet = createVariableSet();
		}
		return variableSet;
	}

	@Override
	protected void init() {
		super.init();
		setRelationProvider(new CollectionRelationHandler());
		// A single unlabeled column 200 pixels wide; the header is hidden by isHeaderVisible.
		addColumn(" ", 200, SWT.NONE); //$NON-NLS-1$
	}

	@Override
	protected void initMemberVariables(Object... args) {
		super.initMemberVariables(args);
		listenTextVariableSelected = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAddTextVariable(e.widget);
			}
		};
	}

	public boolean isAllowCustomVariable() {
		return allowCustomVariable;
	}

	public boolean isAllowLiteral() {
		return allowLiteral;
	}

	public boolean isAllowNewline() {
		return allowNewline;
	}

	public boolean isAllowSpace() {
		return allowSpace;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	protected void populateMenu(Menu menu, IVariableNodeContainer container) {
		// Recurses into each group, building a nested submenu; variables become leaf items and any
		// other node type is skipped.
		for (TextVariableNode textNode : container.getNodes()) {
			if (textNode instanceof TextVariableGroup) {
				TextVariableGroup group = (TextVariableGroup) textNode;
				populateMenu(createMenu(menu, group), group);
			} else if (textNode instanceof TextVariable) {
				createMenuItem(menu, (TextVariable) textNode);
			}
		}
	}

	protected void popup(Button button) {
		Rectangle rect = button.getBounds();
		// The button's center (half width and half height via the shift) is converted to display
		// coordinates, because the menu location is given on the screen.
		Point pt = button.toDisplay(new Point(rect.width >> 1, rect.height >> 1));
		// Each popup is rebuilt from the current flags and variable set; the old one is disposed
		// first so menus do not pile up.
		if (popupMenu != null && !popupMenu.isDisposed()) {
			popupMenu.dispose();
		}
		popupMenu = createMenu();
		popupMenu.setLocation(pt.x, pt.y);
		popupMenu.setVisible(true);
	}

	public void setAllowCustomVariable(boolean allowCustomVariable) {
		this.allowCustomVariable = allowCustomVariable;
	}

	public void setAllowLiteral(boolean allowLiteral) {
		this.allowLiteral = allowLiteral;
	}

	public void setAllowNewline(boolean allowNewline) {
		this.allowNewline = allowNewline;
	}

	public void setAllowSpace(boolean allowSpace) {
		this.allowSpace = allowSpace;
	}

	public void setStringValue(String elTemplate) {
		List<ITextElement> elements;
		// Empty input and a parse failure both give an empty list, so the viewer is set to no
		// elements.
		if (StringTools.isEmpty(elTemplate)) {
			elements = new ArrayList<>();
		} else {
			TaggedStringParser parser = new TaggedStringParser();
			// The parser is given the same variable set the menu is built from.
			parser.setVariableSet(getVariableSet());
			try {
				elements = parser.parse(elTemplate);
			} catch (IOException e) {
				elements = new ArrayList<>();
			}
		}
		setValue(elements);
	}

	public void setVariableSet(IVariableNodeContainer variableSet) {
		this.variableSet = variableSet;
	}

}
