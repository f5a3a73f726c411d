package com.rentatix.claptz.common.properties.swt;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.swt.SWTTools;

/**
 * A page of a properties dialog that shows and edits an object of type T (the context's object). The
 * dialog offers the page for an object when {@link #supports(ISettingsContext)} says so (by default
 * when the object is a T), creates its control and commits it on OK ({@link #pageCommit()}).
 */
public abstract class CommonPropertiesPage<T> {

	private String label;

	private Control control;

	private ISettingsContext settingsContext;

	protected CommonPropertiesPage() {
		this(null);
	}

	protected CommonPropertiesPage(String label) {
		this.label = label;
	}

	/**
	 * Creates the page's control in the parent and sets it ({@link #setControl(Control)}).
	 */
	protected abstract void createControl(Composite parent);

	/**
	 * Creates a vertically scrolled panel with a grid of the columns as the page's control and
	 * returns the panel to fill.
	 */
	protected Composite createControlScrolledPanel(Composite parent, int columns) {
		final VerticallyScrolledComposite scroller = new VerticallyScrolledComposite(parent, SWT.NONE);
		scroller.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite panel = new Composite(scroller, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		SWTTools.configureLayout(layout, true);
		panel.setLayout(layout);
		scroller.setContent(panel);
		setControl(scroller);
		return panel;
	}

	/**
	 * Creates the control if not done yet and returns it.
	 */
	public Control ensureControl(Composite parent) {
		if (control == null || control.isDisposed()) {
			createControl(parent);
			if (control instanceof VerticallyScrolledComposite) {
				((VerticallyScrolledComposite) control).resizeContent();
			}
		}
		return control;
	}

	public Control getControl() {
		return control;
	}

	/**
	 * The shell of the page's control, null before the control is made.
	 */
	public Shell getShell() {
		return control == null || control.isDisposed() ? null : control.getShell();
	}

	public String getLabel() {
		return label == null ? getClass().getSimpleName() : label;
	}

	@SuppressWarnings("unchecked")
	public T getObject() {
		return settingsContext == null ? null : (T) settingsContext.getObject();
	}

	public ISettingsContext getSettingsContext() {
		return settingsContext;
	}

	/**
	 * The type the page shows, taken from the page class's type argument; Object when it has none.
	 */
	protected Class<?> getObjectType() {
		Class<?> clazz = getClass();
		while (clazz != null && clazz != CommonPropertiesPage.class) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == CommonPropertiesPage.class) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				if (argument instanceof Class) {
					return (Class<?>) argument;
				}
				if (argument instanceof ParameterizedType) {
					return (Class<?>) ((ParameterizedType) argument).getRawType();
				}
				return Object.class;
			}
			clazz = clazz.getSuperclass();
		}
		return Object.class;
	}

	/**
	 * Takes the page's input into the object; false keeps the dialog open.
	 */
	protected boolean pageCommit() {
		return true;
	}

	/**
	 * Commits the page (called by the dialog on OK).
	 */
	public boolean performOk() {
		if (control == null || control.isDisposed()) {
			return true;
		}
		return pageCommit();
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSettingsContext(ISettingsContext settingsContext) {
		this.settingsContext = settingsContext;
	}

	/**
	 * True when the page can show the context's object: it is an instance of the page's type.
	 */
	public boolean supports(ISettingsContext context) {
		Object object = context == null ? null : context.getObject();
		return object != null && getObjectType().isInstance(object);
	}
}
