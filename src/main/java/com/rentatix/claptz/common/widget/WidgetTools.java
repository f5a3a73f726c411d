package com.rentatix.claptz.common.widget;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import de.obvara.tools.action.IAction;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.functor.IFunctorCall;

/**
 * Builds SWT widgets from widget definitions.
 */
public class WidgetTools {

	static private final Logger Log = Logger.getLogger(WidgetTools.class.getName());

	/**
	 * Adds the definition's children to the menu: a child with children becomes a sub menu, one
	 * without an item that performs the action with the child's id (from the registry; without
	 * registry or action the item is disabled).
	 */
	static public void build(final IActionRegistry actionRegistry, Menu menu, IWidgetDefinition definition, final IFunctorCall call) {
		for (IWidgetDefinition child : definition.getChildren()) {
			if (!child.getChildren().isEmpty()) {
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(label(child));
				Menu subMenu = new Menu(item);
				item.setMenu(subMenu);
				build(actionRegistry, subMenu, child, call);
				continue;
			}
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(label(child));
			final IAction action = actionRegistry == null ? null : actionRegistry.lookupAction(child.getId());
			item.setEnabled(action != null && action.isEnabled(call));
			if (action != null) {
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						try {
							action.perform(call);
						} catch (Exception ex) {
							Log.log(Level.WARNING, "action '" + action.getId() + "' failed", ex); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				});
			}
		}
	}

	static private String label(IWidgetDefinition definition) {
		return definition.getLabel() == null ? definition.getId() : definition.getLabel();
	}

	private WidgetTools() {
	}
}
