/*
 * Base class for a flow bound to a conversation. setConversation stores the flow as an attribute
 * on that conversation, and getFlow finds it again from that conversation or, failing that, from
 * its root conversation. The flow carries its configuration, arguments, zone, label and result,
 * plus an options map read by getOption and written by setOption. Disposables registered through
 * addToBeDisposed are disposed in list order when dispose runs. getId needs setConversation to
 * have been called first, and getVariables needs setConfiguration.
 */
package de.obvara.cloudsuite.flow.common;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.zones.IZone;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonFlow implements IOptionSupport, IDisposable {

	/**
	 * Key under which setConversation stores the flow on the conversation and getFlow reads it
	 * back.
	 */
	private static final Attribute ATTR_FLOW = new Attribute("flow");

	/**
	 * The flow of the conversation, else of its root conversation (the page of an interactive
	 * flow holds the handle of a conversation the flow's conversation started).
	 * Throws IllegalArgumentException if no flow was ever attached to the conversation, and
	 * ClassCastException if the attached flow is not of the requested type.
	 */
	public static <T extends CommonFlow> T getFlow(IConversation<?> conversation, Class<T> clazz) {
		Object flow = conversation.getAttribute(ATTR_FLOW);
		// The root is looked up only when the conversation itself has no flow attached; if the
		// root has none either, flow stays null and the exception below is thrown.
		IConversation<?> root = flow == null ? ConversationServiceTools.getRootConversation(conversation) : null;
		if (root != null) {
			flow = root.getAttribute(ATTR_FLOW);
		}
		if (flow == null) {
			throw new IllegalArgumentException("invalid conversation " + conversation.getHandle());
		}
		return clazz.cast(flow);
	}

	private IConversation<?> conversation;

	private IZone zone;

	private FlowConfiguration configuration;

	private IArgs args;

	private String label;

	private Object result;

	/**
	 * dispose works through this list in order; setToBeDisposed replaces the reference with the
	 * caller's list as given.
	 */
	private List<IDisposable> toBeDisposed = new ArrayList<>();

	/**
	 * setOptions turns a null argument into a fresh empty Args, so this map stays usable by
	 * setOption after any setOptions call.
	 */
	private IArgs options = Args.create();

	public void addToBeDisposed(IDisposable disposable) {
		toBeDisposed.add(disposable);
	}

	/**
	 * Subclass hook used by getLabel when no label is set; the base returns an empty string.
	 */
	protected String createDefaultLabel() {
		return "";
	}

	@Override
	public void dispose() {
		// The list is not cleared afterwards, so a second dispose call disposes every entry again;
		// an exception from one entry stops the loop and skips the entries after it.
		for (IDisposable disposable : toBeDisposed) {
			disposable.dispose();
		}
	}

	public IArgs getArgs() {
		return args;
	}

	public FlowConfiguration getConfiguration() {
		return configuration;
	}

	public IConversation<?> getConversation() {
		return conversation;
	}

	public String getId() {
		// Throws NullPointerException when called before setConversation.
		return getConversation().getHandle();
	}

	public String getLabel() {
		// An unset label, or one StringTools reports as empty, falls back to the subclass default
		// label.
		if (StringTools.isEmpty(label)) {
			return createDefaultLabel();
		}
		return label;
	}

	@Override
	public Object getOption(String name) {
		if (options == null) {
			return null;
		}
		// A name with no entry yields null, the default passed here.
		return ArgTools.getObject(options, name, null);
	}

	public IArgs getOptions() {
		return options;
	}

	public Object getResult() {
		return result;
	}

	public List<IDisposable> getToBeDisposed() {
		return toBeDisposed;
	}

	/**
	 * Exposed to expressions under the property "variables"; it delegates to the configuration, so
	 * setConfiguration must have run first.
	 */
	@ResolveProperty(property = "variables")
	public IArgs getVariables() {
		return configuration.getVariables();
	}

	public IZone getZone() {
		return zone;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	public void setConfiguration(FlowConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setConversation(IConversation<?> conversation) {
		this.conversation = conversation;
		// Registering the flow on the conversation is what lets getFlow reach it later from that
		// conversation or a child of it.
		conversation.setAttribute(ATTR_FLOW, this);
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setOption(String name, Object value) {
		// The name is handed to ArgTools.putPath as a path into the options map.
		ArgTools.putPath(options, name, value);
	}

	public void setOptions(IArgs options) {
		if (options == null) {
			options = Args.create();
		}
		this.options = options;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setToBeDisposed(List<IDisposable> toBeDisposed) {
		this.toBeDisposed = toBeDisposed;
	}

	public void setZone(IZone zone) {
		this.zone = zone;
	}
}
