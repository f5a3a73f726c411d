package de.obvara.cloudsuite.flow.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.widget.model.WidgetDefinition;

import java.util.List;
import java.util.Map;

/**
 * The configuration of a flow: its id, a transformation of the caller's arguments (see
 * ArgsTransformer), variables for expressions and the widgets of the flow's user interface.
 * Subclasses hold service specific settings and name their own type in {@link #createBasic()}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class FlowConfiguration {

	/**
	 * The configuration a request names: <code>null</code> gives <code>null</code>, a String is
	 * the id of a configuration of <code>provider</code>, a map (or args) is the configuration
	 * itself, read with <code>mapper</code> as <code>type</code>.
	 *
	 * @throws IllegalArgumentException
	 *             for an unknown id or a value of another kind
	 */
	public static <C extends FlowConfiguration> C createConfiguration(Object configuration, Class<C> type,
			IConfigurationProvider provider, ObjectMapper mapper) {
		if (configuration == null) {
			return null;
		}
		if (type.isInstance(configuration)) {
			return type.cast(configuration);
		}
		if (configuration instanceof String) {
			String id = (String) configuration;
			Object stored = provider == null ? null : provider.getConfiguration(id, type);
			if (stored == null) {
				throw new IllegalArgumentException("unknown configuration '" + id + "'");
			}
			C result = createConfiguration(stored, type, null, mapper);
			if (result.getId() == null) {
				result.setId(id);
			}
			return result;
		}
		if (configuration instanceof IArgs) {
			configuration = ArgsSerializer.toJava(configuration);
		}
		if (configuration instanceof Map) {
			return (mapper == null ? new ObjectMapper() : mapper).convertValue(configuration, type);
		}
		throw new IllegalArgumentException("unsupported configuration " + configuration.getClass().getName());
	}

	private String id;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs arguments;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs variables = Args.create();

	private List<WidgetDefinition> widgets;

	/**
	 * A deep copy: arguments, variables and widgets are copied, not shared.
	 */
	public FlowConfiguration copy() {
		FlowConfiguration result = createBasic();
		copyInto(result);
		return result;
	}

	protected void copyInto(FlowConfiguration target) {
		target.setId(getId());
		target.setArguments(getArguments() == null ? null : getArguments().copy());
		target.setVariables(getVariables() == null ? null : getVariables().copy());
		target.setWidgets(getWidgets() == null ? null : ListTools.copyDeep(getWidgets()));
	}

	/**
	 * A new, empty configuration of this configuration's type.
	 */
	protected abstract FlowConfiguration createBasic();

	/**
	 * Expands the expressions in the variables with <code>evaluator</code>.
	 */
	public void expand(IStringEvaluator evaluator) {
		if (variables != null) {
			variables = ArgTools.expandDeep(variables, evaluator);
		}
	}

	public IArgs getArguments() {
		return arguments;
	}

	public String getId() {
		return id;
	}

	/**
	 * Never <code>null</code>: an empty args is created when none is set.
	 */
	public IArgs getVariables() {
		if (variables == null) {
			variables = Args.create();
		}
		return variables;
	}

	public List<WidgetDefinition> getWidgets() {
		return widgets;
	}

	public void setArguments(IArgs arguments) {
		this.arguments = arguments;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVariables(IArgs variables) {
		this.variables = variables;
	}

	public void setWidgets(List<WidgetDefinition> widgets) {
		this.widgets = widgets;
	}

}
