package com.rentatix.claptz.common.properties.swt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.rentatix.claptz.common.properties.IPropertiesDialog;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.ui.IComponent;

import de.obvara.tools.swt.SWTTools;

/**
 * A dialog with the properties pages of its settings context: a list of the page labels on the left,
 * the chosen page on the right. OK commits every page and closes when all agree.
 */
public class PropertiesDialog extends Dialog implements IPropertiesDialog {

	private ISettingsContext settingsContext;

	private Composite dialogArea;

	private Composite pageArea;

	private org.eclipse.swt.widgets.List pageList;

	private final Map<CommonPropertiesPage<?>, Composite> holders = new HashMap<CommonPropertiesPage<?>, Composite>();

	public PropertiesDialog(IComponent parentComponent, ISettingsContext settingsContext) {
		this(parentComponent, settingsContext, true);
	}

	public PropertiesDialog(IComponent parentComponent, ISettingsContext settingsContext, boolean modal) {
		super(parentShell(parentComponent));
		this.settingsContext = settingsContext;
		int style = getShellStyle() | SWT.RESIZE;
		if (!modal) {
			style = (style & ~(SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) | SWT.MODELESS;
			setBlockOnOpen(false);
		}
		setShellStyle(style);
	}

	static private Shell parentShell(IComponent component) {
		if (component == null) {
			return null;
		}
		Object impl = component.getImpl();
		return impl instanceof Control ? ((Control) impl).getShell() : null;
	}

	/**
	 * Shows the pages of the context in the sash form.
	 */
	protected void basicUpdate() {
		if (pageList == null || pageList.isDisposed()) {
			return;
		}
		pageList.removeAll();
		for (Control child : pageArea.getChildren()) {
			child.dispose();
		}
		holders.clear();
		final List<CommonPropertiesPage<?>> pages = getPages();
		for (CommonPropertiesPage<?> page : pages) {
			// a page works on the context of the dialog it is shown in
			page.setSettingsContext(settingsContext);
			pageList.add(page.getLabel());
		}
		if (!pages.isEmpty()) {
			pageList.select(0);
			showPage(0);
		}
	}

	@Override
	public boolean close() {
		return super.close();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SWTTools.configureShell(newShell);
		if (settingsContext != null && settingsContext.getTitle() != null) {
			newShell.setText(settingsContext.getTitle());
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		if (buttonBar instanceof Composite) {
			extendButtonBar((Composite) buttonBar);
		}
		return buttonBar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		dialogArea = (Composite) super.createDialogArea(parent);
		createDialogContent(dialogArea);
		return dialogArea;
	}

	/**
	 * The dialog's content: the sash form with the pages.
	 */
	protected void createDialogContent(Composite parent) {
		createSashForm(parent);
		basicUpdate();
	}

	/**
	 * Creates the page list and page area in the parent; {@link #basicUpdate()} fills them.
	 */
	protected void createSashForm(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pageList = new org.eclipse.swt.widgets.List(sash, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		pageList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showPage(pageList.getSelectionIndex());
			}
		});
		pageArea = new Composite(sash, SWT.NONE);
		pageArea.setLayout(new StackLayout());
		sash.setWeights(new int[] { 1, 3 });
	}

	/**
	 * Lets subclasses add controls to the button bar.
	 */
	protected void extendButtonBar(Composite buttonBar) {
	}

	/**
	 * The properties pages of the context.
	 */
	protected List<CommonPropertiesPage<?>> getPages() {
		List<CommonPropertiesPage<?>> result = new ArrayList<CommonPropertiesPage<?>>();
		if (settingsContext != null) {
			for (Object page : settingsContext.getPages()) {
				if (page instanceof CommonPropertiesPage) {
					result.add((CommonPropertiesPage<?>) page);
				}
			}
		}
		return result;
	}

	/**
	 * Room for the pages, which may be made after the dialog opened (e.g. when a card comes).
	 */
	@Override
	protected org.eclipse.swt.graphics.Point getInitialSize() {
		org.eclipse.swt.graphics.Point size = super.getInitialSize();
		return new org.eclipse.swt.graphics.Point(Math.max(size.x, 640), Math.max(size.y, 480));
	}

	public ISettingsContext getSettingsContext() {
		return settingsContext;
	}

	@Override
	protected void cancelPressed() {
		if (isCancelPressedOk()) {
			super.cancelPressed();
		}
	}

	/**
	 * False keeps the dialog open on Cancel.
	 */
	protected boolean isCancelPressedOk() {
		return true;
	}

	@Override
	protected void okPressed() {
		for (CommonPropertiesPage<?> page : getPages()) {
			if (!page.performOk()) {
				return;
			}
		}
		super.okPressed();
	}

	public void setSettingsContext(ISettingsContext settingsContext) {
		this.settingsContext = settingsContext;
		if (dialogArea != null && !dialogArea.isDisposed()) {
			basicUpdate();
		}
	}

	protected void showPage(int index) {
		List<CommonPropertiesPage<?>> pages = getPages();
		if (index < 0 || index >= pages.size()) {
			return;
		}
		CommonPropertiesPage<?> page = pages.get(index);
		Composite holder = holders.get(page);
		if (holder == null || holder.isDisposed()) {
			holder = new Composite(pageArea, SWT.NONE);
			holder.setLayout(new GridLayout(1, false));
			holders.put(page, holder);
		}
		Control control = page.ensureControl(holder);
		if (control != null && control.getLayoutData() == null) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		((StackLayout) pageArea.getLayout()).topControl = holder;
		pageArea.layout(true, true);
	}
}
