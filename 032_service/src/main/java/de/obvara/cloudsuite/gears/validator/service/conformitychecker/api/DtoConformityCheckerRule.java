/*
 * Describes a conformity-check rule as an untyped implementation value plus a set of named
 * arguments. On JSON output the IArgs is converted to plain Java values, and on input it is
 * converted back. setArg adds entries one at a time through ArgTools.putPath.
 */
package de.obvara.cloudsuite.gears.validator.service.conformitychecker.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.ServiceParam;

@ServiceParam
public class DtoConformityCheckerRule {

	private Object implementation;

	/**
	 * An empty argument set is omitted from the JSON output.
	 */
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonSerialize(converter = ArgsToJavaConverter.class)
	@JsonDeserialize(converter = JavaToArgsConverter.class)
	private IArgs args = Args.create();

	public DtoConformityCheckerRule() {
		super();
	}

	public IArgs getArgs() {
		// Re-creates the set if null was stored, so callers can add to the returned IArgs without
		// a null check.
		if (this.args == null) {
			this.args = Args.create();
		}
		return this.args;
	}

	public Object getImplementation() {
        return this.implementation;
    }

	public void setArg(String name, Object value) {
		if (this.args == null) {
			this.args = Args.create();
		}
		ArgTools.putPath(this.args, name, value);
	}

	public void setImplementation(Object implementation) {
        this.implementation = implementation;
    }
}
