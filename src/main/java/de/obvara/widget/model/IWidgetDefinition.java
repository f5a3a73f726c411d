package de.obvara.widget.model;

import java.util.List;
import java.util.Map;

import de.obvara.tools.component.IDisposable;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.IBasicAccessSupport;

/**
 * The definition of a widget of a user interface (a menu, a toolbar, a button, ...): its type, id,
 * presentation, style, callbacks, properties and child widgets. A definition may name the widget it
 * belongs to (parent name) and the name it is registered under.
 */
public interface IWidgetDefinition extends IPresentationSupport, ICallbackSupport, IBasicAccessSupport, IDisposable {

	public Object accept(IWidgetDefinitionVisitor visitor);

	public void addStyle(String style);

	public void addWidgetDefinition(IWidgetDefinition child);

	public List<IWidgetDefinition> getChildren();

	public IWidgetDefinitionFactory getFactory();

	public String getId();

	public IWidgetDefinition getParent();

	/**
	 * The id of the widget this one is to be placed in, or null.
	 */
	public String getParentName();

	/**
	 * The path from the nearest registered ancestor (or the root) to this widget, ids joined by "/".
	 */
	public String getPath();

	public Map<String, Object> getProperties();

	public String getRegisterName();

	public String getStyle();

	public String getType();

	public boolean isStyle(String style);

	public void removeWidgetDefinition(IWidgetDefinition child);

	public void setChildren(List<IWidgetDefinition> children);

	public void setParent(IWidgetDefinition parent);
}
