package de.obvara.cloudsuite.gears.core.service.common.impl;

import de.obvara.cloudsuite.flow.common.FlowConfiguration;
import de.obvara.cloudsuite.gears.core.service.common.api.ResultCommon;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.model.WidgetDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the services with a user interface (viewer, explorer): the caller's arguments may
 * tweak the flow's configuration, and the widgets get the common and service defaults.
 */
public abstract class SvcInteractive<R extends ResultCommon, C extends FlowConfiguration> extends SvcRepositoryBased<R, C> {

	/** Arguments whose entries are merged into the configuration's variables. */
	public static final String ARG_VARIABLES = "variables";

	/** Arguments listing widget definitions added to the configuration's widgets. */
	public static final String ARG_WIDGETS = "widgets";

	/**
	 * Applies the caller's arguments to <code>configuration</code>: "variables" are merged into
	 * its variables, the widget definitions in "widgets" are added to its widgets, and the widget
	 * defaults are completed.
	 */
	protected void configurationTweak(FlowConfiguration configuration, IArgs args) {
		if (args != null) {
			IArgs variables = ArgTools.getArgs(args, ARG_VARIABLES, null);
			if (variables != null) {
				ArgTools.putAllDeep(configuration.getVariables(), variables);
			}
			IArgs widgets = ArgTools.getArgs(args, ARG_WIDGETS, null);
			if (widgets != null) {
				List<WidgetDefinition> list = configuration.getWidgets() == null ? new ArrayList<>()
						: new ArrayList<>(configuration.getWidgets());
				list.addAll(WidgetDefinition.fromArgsList(widgets));
				configuration.setWidgets(list);
			}
		}
		configuration.setWidgets(widgetDefinitionCreateDefaults(configuration.getWidgets()));
	}

}
