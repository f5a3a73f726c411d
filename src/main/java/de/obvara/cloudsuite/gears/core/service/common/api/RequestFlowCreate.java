package de.obvara.cloudsuite.gears.core.service.common.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsDeserializer;
import de.obvara.cloudsuite.gears.core.service.common.jackson.ArgsSerializer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The common part of every request that creates a flow: a label, the request options (see
 * {@link FlowOptions}), the arguments of the flow, the configuration (its id or the
 * configuration itself) and variables merged into the configuration's variables.
 */
public class RequestFlowCreate implements IOptionSupport {

	private String label;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs options;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs args = Args.create();

	private Object configuration;

	@JsonSerialize(using = ArgsSerializer.class)
	@JsonDeserialize(using = ArgsDeserializer.class)
	private IArgs variables;

	public IArgs getArgs() {
		return args;
	}

	public Object getConfiguration() {
		return configuration;
	}

	public String getLabel() {
		return label;
	}

	@Override
	@JsonIgnore
	public Object getOption(String name) {
		if (options == null) {
			return null;
		}
		return ArgTools.getPath(options, name);
	}

	public IArgs getOptions() {
		return options;
	}

	public IArgs getVariables() {
		return variables;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setConfiguration(Object configuration) {
		this.configuration = configuration;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOptions(IArgs options) {
		this.options = options;
	}

	public void setVariables(IArgs variables) {
		this.variables = variables;
	}

}
