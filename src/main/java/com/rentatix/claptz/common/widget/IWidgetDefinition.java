package com.rentatix.claptz.common.widget;

import java.util.List;

/**
 * The definition of a widget of the host's UI, e.g. a menu: its id (an action id for an item), label
 * and children.
 */
public interface IWidgetDefinition {

	public List<IWidgetDefinition> getChildren();

	public String getId();

	public String getLabel();
}
