/*
 * Form that edits one ArgumentDeclaration: a name field, an editable type combo, a default-value
 * field and a nested ArgumentDeclarationBlockViewer for sub-arguments. basicUpdateView copies the
 * declaration into the widgets and decides, from the kind of default functor, whether the default
 * field and the nested block may be edited. It also sets the language that basicUpdateModel later
 * uses to turn the default text back into a functor. basicUpdateModel checks name and type,
 * reports each problem through the Reporter and records the outcome in isValid, but still writes
 * name and type to the declaration. getValue runs that model update before returning, so isValid
 * is read after it.
 */
package de.obvara.swt.viewer.codeexit;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.ConstantFunctor;
import de.obvara.tools.functor.DeclarationElement;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorFactory;
import de.obvara.tools.functor.common.DeclarationIO;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Eine Componente zum Bearbeiten einer ArgumentDeclaration.
 */
public class ArgumentDeclarationViewer extends Viewer<ArgumentDeclaration> {

	/**
	 * Type names offered in the combo, shared by every instance. The static block sorts the six
	 * built-in names once; names added later by basicUpdateView are appended at the end and not
	 * re-sorted.
	 */
	static private List<String> types = new ArrayList<String>();

	static {
		types.add(Object.class.getName());
		types.add(Integer.class.getName());
		types.add(String.class.getName());
		types.add(Float.class.getName());
		types.add(Boolean.class.getName());
		types.add(ILocator.class.getName());
		Collections.sort(types);
	}

	private TextViewer cDefault;

	private TextViewer cName;

	private ArgumentDeclarationBlockViewer cArgumentDeclarationBlock;

	private ComboViewer cType;

	/**
	 * Name of the functor language used to parse the default text; basicUpdateView sets it to
	 * String or JavaScript from the kind of default it shows.
	 */
	private String language = "String";

	/**
	 * Result of the last basicUpdateModel: reset to true at its start and set to false by any
	 * name, type or default error.
	 */
	private boolean isValid = true;

	/**
	 * Ein neuer ArgumentDeclarationViewer
	 * 
	 * @param parent
	 * @param style
	 */
	public ArgumentDeclarationViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 
	 * @param parent
	 * @param style
	 * @param parameters
	 */
	public ArgumentDeclarationViewer(Composite parent, int style,
			Object... parameters) {
		super(parent, style, parameters);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		isValid = true;
		String name = cName.stringValue();
		// An invalid name is reported and focused but is still stored below; only isValid tells
		// the caller to reject it.
		if (!DeclarationElement.validateName(name)) {
			Reporter.get().reportError("Fehler",
					"Der Name darf nur aus Buchstaben, Ziffern und '_' bestehen.",
					null, SWT.NONE);
			cName.getControl().setFocus();
			isValid = false;
		}
		IStructuredSelection sel = (IStructuredSelection) cType.getSelection();
		// fall back to free text typed into the combo
		String typeName = null;
		if (sel != null && !sel.isEmpty()) {
			typeName = (String) sel.getFirstElement();
		} else {
			typeName = cType.getCombo().getText();
		}
		// If the name cannot be resolved the type stays Object.class, so a bad entry is stored as
		// Object while isValid turns false.
		Class type = Object.class;
		try {
			type = ClassTools.createClass(typeName, Object.class, null);
		} catch (ObjectCreationException e) {
			Reporter.get().reportError("Fehler", "Der Typ ist nicht bekannt",
					null, SWT.NONE);
			isValid = false;
		}
		basicGetValue().setName(name);
		basicGetValue().setType(type);
		// The default is only read while the field is enabled. A disabled field, as with a
		// non-empty nested block or a functor that is neither a constant nor a code exit, leaves
		// the stored default functor unchanged.
		if (cDefault.isEnabled()) {
			String defaultValue = cDefault.stringValue();
			if (!StringTools.isEmpty(defaultValue)) {
				// The language set by basicUpdateView picks the factory: a default shown from a
				// CodeExit is parsed with the JavaScript factory, any other with the String one.
				// An empty text, or no factory for the language, clears the default.
				IFunctorFactory factory = DeclarationIO
						.lookupFunctorFactory(getLanguage());
				if (factory != null) {
					try {
						IFunctor defaultInstance = factory
								.createFunctor(new Object[] { defaultValue });
						basicGetValue().setDefaultFunctor(defaultInstance);
					} catch (ObjectCreationException e) {
						// A default that cannot be built is reported and marks the input invalid.
						Reporter.get().reportError("Fehler",
								"Der Default-Wert ist ungültig", null, SWT.NONE);
						isValid = false;
						basicGetValue().setDefaultFunctor(null);
					}
				} else {
					basicGetValue().setDefaultFunctor(null);
				}
			} else {
				basicGetValue().setDefaultFunctor(null);
			}
		}
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			cType.getControl().setEnabled(false);
			cName.setEnabled(false);
			cDefault.setEnabled(false);
			cArgumentDeclarationBlock.setEnabled(false);
		} else {
			cName.setEnabled(true);
			String name = basicGetValue().getName();
			cName.setValue(name);
			cType.getControl().setEnabled(true);
			// A type not yet in the shared list is appended and the combo is given the list again,
			// so the selection below can match it. The added name stays in the list for every
			// other instance.
			String typeName = basicGetValue().getType().getName();
			if (!getTypes().contains(typeName)) {
				getTypes().add(typeName);
				cType.setInput(getTypes());
			}
			StructuredSelection selection = new StructuredSelection(typeName);
			cType.setSelection(selection);
			// The kind of default decides the form. A constant or a code exit shows its text and
			// locks the nested block. No default keeps the nested block editable and allows a
			// typed default only while that block is empty. Any other functor locks both.
			if (basicGetValue().getDefaultFunctor() instanceof ConstantFunctor) {
				setLanguage("String");
				Object object = ((ConstantFunctor) basicGetValue()
						.getDefaultFunctor()).getConstant();
				cDefault.setValue(object.toString());
				cDefault.setEnabled(true);
				cArgumentDeclarationBlock.setEnabled(false);
			} else if (basicGetValue().getDefaultFunctor() instanceof CodeExit) {
				setLanguage("JavaScript");
				cDefault.setValue(((CodeExit) basicGetValue()
						.getDefaultFunctor()).getSource());
				cDefault.setEnabled(true);
				cArgumentDeclarationBlock.setEnabled(false);
			} else if (basicGetValue().getDefaultFunctor() == null) {
				setLanguage("String");
				if (basicGetValue().getDeclarationBlock().size() > 0) {
					cDefault.setValue("");
					cDefault.setEnabled(false);
				} else {
					cDefault.setValue("");
					cDefault.setEnabled(true);
				}
				cArgumentDeclarationBlock.setEnabled(true);
			} else {
				setLanguage("String");
				cDefault.setValue("");
				cDefault.setEnabled(false);
				cArgumentDeclarationBlock.setEnabled(false);
			}
			cArgumentDeclarationBlock.setValue(basicGetValue()
					.getDeclarationBlock());
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label l = new Label(composite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText("Name");
		{
			cName = new TextViewer(composite, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cName.getControl().setLayoutData(data);
		}
		l = new Label(composite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText("Type");
		{
			cType = new ComboViewer(composite, SWT.DROP_DOWN);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cType.getControl().setLayoutData(data);
			cType.setContentProvider(new ArrayContentProvider());
			cType.setInput(getTypes());
		}
		l = new Label(composite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText("Default");
		{
			cDefault = new TextViewer(composite, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			cDefault.getControl().setLayoutData(data);
		}
		l = new Label(composite, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		l.setText("Nested Args");
		{
			cArgumentDeclarationBlock = new ArgumentDeclarationBlockViewer(
					composite, SWT.BORDER);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			cArgumentDeclarationBlock.getControl().setLayoutData(data);
		}
		// Runs the view update once all widgets exist, because basicUpdateView touches each of
		// them without null checks.
		updateView();
		return composite;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * @return Returns the types.
	 */
	protected List<String> getTypes() {
		return types;
	}

	@Override
	public ArgumentDeclaration getValue() {
		// Pulls the widget contents into the declaration first, so the returned object and isValid
		// match what is on screen.
		updateModel();
		return super.getValue();
	}

	public boolean isValid() {
		return isValid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
