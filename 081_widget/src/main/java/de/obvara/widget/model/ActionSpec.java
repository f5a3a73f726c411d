package de.obvara.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.obvara.tools.collection.MapTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ArgsElementAdapter;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.lang.ICopyDeep;
import de.obvara.tools.reflect.IMethodHandler;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An action is either a reference (ref) or a factory with args. For factories, style decides
 * whether the args are written nested under "args" or flattened beside "type".
 */
public class ActionSpec implements IMethodHandler, ICopyDeep<ActionSpec>, IElementSerializable {

	/**
	 * A builder for block definitions 
	 */
	public static class BlockBuilder {

		private Builder parent;
		
		private List<ActionSpec> actions;
		
		/**
		 * The list is the same one stored in the parent's args, so every add() goes straight into
		 * that block of the action.
		 */
		public BlockBuilder(Builder parent, List<ActionSpec> actions) {
			super();
			this.parent = parent;
			this.actions = actions;
		}

		public Builder add() {
			return new Builder(this);
		}

		public void add(Builder builder) {
			actions.add(builder.build());
		}

		public Builder close() {
			return parent;
		}
		
	}	
	
	/**
	 * A builder for actions and blocks
	 */
	public static class Builder {
	
		private BlockBuilder block;
		
		private ActionSpec action;
		
		public Builder() {
			this.action = new ActionSpec();
		}
		
		/**
		 * Builders made this way belong to a block, and close() hands the result back to it.
		 */
		public Builder(BlockBuilder block) {
			this.block = block;
			this.action = new ActionSpec();
		}

		public Builder arg(String name, Object value) {
			ensureArgs();
			action.args.put(name, value);
			return this;
		}

		/**
		 * Replaces the whole args map with the caller's map. A later arg() call writes into that
		 * same map.
		 */
		public Builder args(Map<String, Object> args) {
			action.setArgs(args);
			return this;
		}
		
		/**
		 * Switches the action to a Block. A list already stored under the keyword is reused, so
		 * calling blockTry() twice adds to the same try list.
		 */
		protected BlockBuilder block(String keyword) {
			factory(COMMAND_BLOCK);
			ensureArgs();
			@SuppressWarnings("unchecked")
			List<ActionSpec> actions = (List<ActionSpec>) action.args.get(keyword);
			if (actions == null) {
				actions = new ArrayList<ActionSpec>();
				arg(keyword, actions);
			}
			return new BlockBuilder(this, actions);
		}
		
		public BlockBuilder blockCatch() {
			return block(BLOCK_CATCH);
		}

		public BlockBuilder blockFinally() {
			return block(BLOCK_FINALLY);
		}

		public BlockBuilder blockTry() {
			return block(BLOCK_TRY);
		}

		/**
		 * Returns the instance being built. Later builder calls still change it.
		 */
		public ActionSpec build() {
			return action;
		}

		/**
		 * Only valid on builders created by BlockBuilder.add(). For other builders the block is
		 * null.
		 */
		public BlockBuilder close() {
			block.add(this);
			return block;
		}

		protected void ensureArgs() {
			if (action.args == null) {
				// Insertion order is kept, so args come out in the order they were added.
				action.setArgs(new LinkedHashMap<String, Object>());
			}
		}

		public Builder factory(String name) {
			action.setFactory(name);
			return this;
		}

		public Builder ref(String name) {
			action.setRef(name);
			return this;
		}

		public Builder styleInstanceSpec() {
			action.setStyle(SerializationStyle.instanceSpec);
			return this;
		}

		public Builder styleTyped() {
			action.setStyle(SerializationStyle.typed);
			return this;
		}
		
	}
	
	public enum SerializationStyle {
		instanceSpec, typed;
	}

	/**
	 * A special action to create container for more complex expressions
	 * 
	 * @return A block action
	 */
	public static ActionSpec block() {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		Map<String, Object> args = new HashMap<String, Object>();
		block.setArgs(args);
		return block;
	}

	/**
	 * A special action to create container for more complex expressions
	 * 
	 * @param tryActions
	 *            The list of try{} actions
	 * 
	 * @return A block action
	 */
	public static ActionSpec blockTry(Object tryActions) {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		Map<String, Object> args = new HashMap<String, Object>();
		block.setArgs(args);
		args.put(ActionSpec.BLOCK_TRY, buildNested(tryActions));
		return block;
	}

	/**
	 * A special action to create container for more complex expressions
	 * 
	 * @param tryActions
	 *            The list of try{} actions
	 * @param catchActions
	 *            The list of catch{} actions
	 * @param finallyActions
	 *            The list of finally{} actions
	 * 
	 * @return A block action
	 */
	public static ActionSpec blockTryCatchFinally(Map<String, Object> args, Object tryActions,
			Object catchActions, Object finallyActions) {
		ActionSpec block = new ActionSpec();
		block.setFactory(COMMAND_BLOCK);
		block.setArgs(args);
		args.put(ActionSpec.BLOCK_TRY, buildNested(tryActions));
		args.put(ActionSpec.BLOCK_CATCH, buildNested(catchActions));
		args.put(ActionSpec.BLOCK_FINALLY, buildNested(finallyActions));
		return block;
	}

	/**
	 * Build an action spec from an {@link IArgs} definition
	 * 
	 * @param definition
	 *            The definition of the action
	 * @return The action instance
	 */
	public static ActionSpec build(IArgs definition) {
		String ref = (String) definition.get(DEFINITION_REF);
		if (!StringTools.isEmpty(ref)) {
			return new Builder().ref(ref).build();
		}
		String factory = (String) definition.get(DEFINITION_FACTORY);
		if (!StringTools.isEmpty(factory)) {
			String id = (String) definition.get(DEFINITION_ID);
			// With factory, a top-level id is rejected. The id has to sit inside args.
			if (!StringTools.isEmpty(id)) {
				throw new IllegalArgumentException("'id' must be defined in 'args' when using 'factory'");
			}
			Map<String,Object> args = ArgTools.getMap(definition, DEFINITION_ARGS, null);
			return new Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = (String) definition.get(DEFINITION_TYPE);
		if (!StringTools.isEmpty(type)) {
			// In typed style the whole definition, including "type", becomes the args.
			return new Builder().styleTyped().factory(type).args(ArgTools.toMap(definition)).build();
		}
		Object tryActions = definition.get(BLOCK_TRY);
		Object catchActions = definition.get(BLOCK_CATCH);
		Object finallyActions = definition.get(BLOCK_FINALLY);
		if (tryActions == null) {
			throw new IllegalArgumentException(
					"'ref', 'factory', 'type' or 'try' expected in '"
							+ definition + "'");
		} else {
			// Whatever remains after removing the three block keys becomes the block's own args.
			Map<String, Object> blockArgs = ArgTools.toMap(definition);
			blockArgs.remove(BLOCK_TRY);
			blockArgs.remove(BLOCK_CATCH);
			blockArgs.remove(BLOCK_FINALLY);
			return blockTryCatchFinally(blockArgs, tryActions, catchActions, finallyActions);
		}
	}

	/**
	 * Build an action spec from JSON style xml awareness.
	 * 
	 * Indexed elements create a try block action, named elements are read
	 * from their attributes.
	 * 
	 * @param definition
	 *            The definition of the action
	 * @return The action instance
	 */
	public static ActionSpec build(IElement definition) {
		if (definition.isIndexed()) {
			return buildIndexed(definition);
		} else {
			return buildNamed(definition);
		}
	}

	/**
	 * Build an action spec from typeless lists of definitions
	 * 
	 * @param definition
	 *            The definition of the action
	 * @return The action instance
	 */
	@SuppressWarnings({ "rawtypes" })
	public static ActionSpec build(List definition) {
		return blockTry(definition);
	}

	@SuppressWarnings("unchecked")
	/**
	 * Build an action spec from a Map.
	 * 
	 * @param definition
	 *            The definition of the action
	 * @return The action instance
	 */
	public static ActionSpec build(Map<String, Object> definition) {
		String ref = (String) definition.get(DEFINITION_REF);
		if (!StringTools.isEmpty(ref)) {
			return new Builder().ref(ref).build();
		}
		String factory = (String) definition.get(DEFINITION_FACTORY);
		if (!StringTools.isEmpty(factory)) {
			Object id = definition.get(DEFINITION_ID);
			if (id != null) {
				throw new IllegalArgumentException("'id' must be defined in 'args' when using 'factory'");
			}
			Map<String,Object> args = (Map<String, Object>) definition.get(DEFINITION_ARGS);
			return new Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = (String) definition.get(DEFINITION_TYPE);
		if (!StringTools.isEmpty(type)) {
			// The caller's map itself becomes the args.
			return new Builder().styleTyped().factory(type).args(definition).build();
		}
		Object tryActions = definition.get(BLOCK_TRY);
		Object catchActions = definition.get(BLOCK_CATCH);
		Object finallyActions = definition.get(BLOCK_FINALLY);
		if (tryActions == null) {
			throw new IllegalArgumentException(
					"'ref', 'factory', 'type' or 'try' expected in '"
							+ definition + "'");
		}
		Map<String, Object> blockArgs = new HashMap<String, Object>(definition);
		blockArgs.remove(BLOCK_TRY);
		blockArgs.remove(BLOCK_CATCH);
		blockArgs.remove(BLOCK_FINALLY);
		return blockTryCatchFinally(blockArgs, tryActions, catchActions, finallyActions);
	}

	/**
	 * Generic build of actions.
	 *
	 * Supports many source formats
	 * 
	 * @param definition
	 *            The definition of the action
	 * @return The action instance
	 */
	@SuppressWarnings("unchecked")
	public static ActionSpec build(Object definition) {
		if (definition == null) {
			return null;
		}
		if (definition instanceof List) {
			return build((List<?>) definition);
		}
		if (definition instanceof String) {
			return build((String) definition);
		}
		if (definition instanceof IElement) {
			return build((IElement) definition);
		}
		if (definition instanceof IArgs) {
			return build((IArgs) definition);
		}
		if (definition instanceof Map) {
			return build((Map<String, Object>) definition);
		}
		if (definition instanceof ActionSpec) {
			return (ActionSpec) definition;
		}
		throw new IllegalArgumentException("ActionSpec does not support '"
				+ definition + "'");
	}

	/**
	 * Create an action spec only referencing an existing action
	 * 
	 * @param ref
	 *            The reference id of the action
	 * @return The action instance
	 */
	public static ActionSpec build(String ref) {
		return new Builder().ref(ref).build();
	}

	/**
	 * Create an action instance as described by {@code factory} and
	 * {@code args}

	 * @param factory
	 *            The factory id of the action
	 * @param args
	 *            The spec of the arguments of the action
	 * @return The action instance
	 */
	public static ActionSpec build(String factory, Map<String, Object> args) {
		return new Builder().factory(factory).args(args).build();
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Every child becomes one entry of a try block. With no children, try is null.
	 */
	private static ActionSpec buildIndexed(IElement definition) {
		List<ActionSpec> result = new ArrayList<ActionSpec>();
		Iterator<IElement> it = definition.elementIterator();
		while (it.hasNext()) {
			result.add(build(it.next()));
		}
		return ActionSpec.blockTry(result);
	}

	@SuppressWarnings("unchecked")
	private static ActionSpec buildNamed(IElement definition) {
		String ref = definition.attributeValue(ActionSpec.DEFINITION_REF, null);
		if (!StringTools.isEmpty(ref)) {
			return new ActionSpec.Builder().ref(ref).build();
		}
		String factory = definition.attributeValue(ActionSpec.DEFINITION_FACTORY, null);
		if (!StringTools.isEmpty(factory)) {
			String id = definition.attributeValue(ActionSpec.DEFINITION_ID, null);
			if (!StringTools.isEmpty(id)) {
				throw new IllegalArgumentException("'id' must be defined in 'args' when using 'factory'");
			}
			Map<String,Object> args = (Map<String, Object>) ElementTools.toJavaDeep(definition.element(ActionSpec.DEFINITION_ARGS));
			return new ActionSpec.Builder().styleInstanceSpec().factory(factory).args(args).build();
		}
		String type = definition.attributeValue(ActionSpec.DEFINITION_TYPE, null);
		// The whole element, converted deeply, is used as args for typed actions and for the
		// try/catch/finally lookup.
		Map<String, Object> args = (Map<String, Object>)ElementTools.toJavaDeep(definition);
		if (!StringTools.isEmpty(type)) {
			return new ActionSpec.Builder().styleTyped().factory(type).args(args).build();
		}
		Object tryActions = args.get(BLOCK_TRY);
		Object catchActions = args.get(BLOCK_CATCH);
		Object finallyActions = args.get(BLOCK_FINALLY);
		if (tryActions == null) {
			throw new IllegalArgumentException(
					"'ref', 'factory', 'type' or 'try' expected in '"
							+ definition + "'");
		} else {
			args.remove(BLOCK_TRY);
			args.remove(BLOCK_CATCH);
			args.remove(BLOCK_FINALLY);
			return blockTryCatchFinally(args, tryActions, catchActions, finallyActions);
		}
	}

	@SuppressWarnings("unchecked")
	protected static List<ActionSpec> buildNested(Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof List) {
			List<Object> list = (List<Object>) object;
			if (list.isEmpty()) {
				return null;
			}
			ArrayList<ActionSpec> result = new ArrayList<ActionSpec>();
			for (Object element : list) {
				result.add(build(element));
			}
			return result;
		}
		ArrayList<ActionSpec> result = new ArrayList<ActionSpec>();
		result.add(build(object));
		return result;
	}
	
	/**
	 * The factory name of block actions
	 */
	public static final String COMMAND_BLOCK = "Block";

	public static final String COMMAND_OK = "Ok";

	public static final String BLOCK_ACTION = "action";

	
	/**
	 * The name of a result field holding an action list to execute always.
	 */
	public final static String BLOCK_FINALLY = "finally";	
	/**
	 * The name of a result field holding an action list to execute on failures.
	 */
	public final static String BLOCK_CATCH = "catch";

	/**
	 * The name of a result field holding an action list to execute as the core as it
	 * were.
	 */
	public static final String BLOCK_TRY = "try";
	
	
	public static final String DEFINITION_ARGS = "args";

	public static final String DEFINITION_FACTORY = "factory";
	public static final String DEFINITION_REF = "ref";

	public static final String DEFINITION_ID = "id";
	public static final String DEFINITION_TYPE = "type";
	
	private String factory;

	private String ref;

	private Map<String, Object> args;

	/**
	 * Actions start in instanceSpec style unless the builder or build() picks typed.
	 */
	private SerializationStyle style = SerializationStyle.instanceSpec;

	@Override
	public ActionSpec copyDeep() {
		ActionSpec result = new ActionSpec();
		// Args are copied deeply. The other fields are immutable and can be shared.
		result.args = MapTools.copyDeep(args);
		result.factory = factory;
		result.ref = ref;
		result.style = style;
		return result;
	}

	public Map<String, Object> getArgs() {
		// Never returns null. Unset args read as an empty immutable map.
		if (args == null) {
			return Collections.emptyMap();
		} else {
			return args;
		}
	}

	@JsonIgnore
	public List<ActionSpec> getBlockCatch() {
		if (args == null) {
			return null;
		}
		// The list is rebuilt from the raw args on every call, so changing it does not change this
		// action.
		return buildNested(args.get(BLOCK_CATCH));
	}

	@JsonIgnore
	public List<ActionSpec> getBlockFinally() {
		if (args == null) {
			return null;
		}
		return buildNested(args.get(BLOCK_FINALLY));
	}

	@JsonIgnore
	public List<ActionSpec> getBlockTry() {
		if (args == null) {
			return null;
		}
		return buildNested(args.get(BLOCK_TRY));
	}

	public String getFactory() {
		return factory;
	}

	@JsonIgnore
	public String getId() {
		if (args != null) {
			return (String) args.get(DEFINITION_ID);
		}
		return null;
	}

	public String getRef() {
		return ref;
	}

	@JsonIgnore
	public SerializationStyle getStyle() {
		return style;
	}

	/**
	 * Actions are executed only on the client. Here they are only described and serialized.
	 */
	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		throw new UnsupportedOperationException(
				"this is client side behavior");
	}

	@Override
	public void serialize(IElement element) throws ElementSerializationException {
		// A ref takes priority over everything else, and then only the ref attribute is written.
		if (!StringTools.isEmpty(getRef())) {
			element.setAttributeValue(ActionSpec.DEFINITION_REF, getRef());		
		} else if (getStyle() == SerializationStyle.instanceSpec) {
			element.setAttributeValue(ActionSpec.DEFINITION_FACTORY, getFactory());
			Map<String,Object> definitions = getArgs();
			if (definitions != null && !definitions.isEmpty()) {
				ElementTools.putObject(element, ActionSpec.DEFINITION_ARGS, ArgTools.toArgs(definitions));
			}
		} else {
			Map<String,Object> definitions = getArgs();
			element.setAttributeValue(ActionSpec.DEFINITION_TYPE, getFactory());
			if (definitions != null && !definitions.isEmpty()) {
				// Typed style writes the args directly into the element beside "type" instead of
				// under "args".
				ElementTools.copy(element, new ArgsElementAdapter(ArgTools.toArgs(definitions)));
			}
		}
	}

	public void setArgs(Map<String, Object> args) {
		this.args = args;
	}

	public void setFactory(String type) {
		this.factory = type;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setStyle(SerializationStyle style) {
		this.style = style;
	}

}
