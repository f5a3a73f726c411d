package de.obvara.security.device.gears.app.signature;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.bean.BeanContainer;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.FilterResolver;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.json.Json;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.string.StringTools;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A registrable bundle of signer settings held as text. It is parsed into args and
 * expression-expanded only when applied or merged.
 */
@BeanComponent(role = GearsSignerPresets.BEAN_ROLE_GEARSSIGNERPRESETS)
public class GearsSignerPresets
		implements IElementConfigurable, IElementSerializable {

	/**
	 * The logger
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(GearsSignerPresets.class);

	/**
	 * The name of an argument which selects registered presets, either as
	 * instance or by name or id.
	 */
	public static final String ARG_PRESETS = "presets";

	public static final String BEAN_ROLE_GEARSSIGNERPRESETS = "gearsSignerPresets";

	/**
	 * The default is whichever registered presets carry the bean id "gears-presets-default".
	 * Returns null when none is registered.
	 */
	public static GearsSignerPresets getDefault() {
		return GearsSignerPresets.lookupPresetsById("gears-presets-default")
				.orElse(null);
	}

	public static Optional<GearsSignerPresets> getPresets(IArgs aArgs) {
		Object presetsAny = ArgTools.getObject(aArgs, ARG_PRESETS, null);
		return toPresets(presetsAny);
	}

	/**
	 * Return all currently registered presets.
	 *
	 * @return The registered presets.
	 */
	public static Collection<GearsSignerPresets> getRegisteredPresets() {
		return BeanContainer.get().lookupBeans(BEAN_ROLE_GEARSSIGNERPRESETS,
				GearsSignerPresets.class);
	}

	/**
	 * If several registered presets match, findAny returns an unspecified one of them.
	 */
	public static Optional<GearsSignerPresets> lookupPresets(
			Predicate<GearsSignerPresets> aFilter) {
		return getRegisteredPresets().stream().filter(aFilter)
				.findAny();
	}

	/**
	 * A match by name takes precedence over a match by id.
	 */
	public static Optional<GearsSignerPresets> lookupPresets(
			String aNameOrId) {
		return lookupPresetsByName(aNameOrId)
				.or(() -> lookupPresetsById(aNameOrId));
	}

	public static Optional<GearsSignerPresets> lookupPresetsById(String aId) {
		return lookupPresets(
				presets -> LangTools.equals(aId, presets.getId()));
	}

	public static Optional<GearsSignerPresets> lookupPresetsByName(
			Predicate<GearsSignerPresets> aFilter, String name) {
		return getRegisteredPresets().stream().filter(aFilter)
				.filter(presets -> presets.getName() != null && presets.getName().equals(name))
				.findAny();
	}

	public static Optional<GearsSignerPresets> lookupPresetsByName(
			String aName) {
		return lookupPresets(
				presets -> LangTools.equals(aName, presets.getName()));
	}

	/**
	 * Falls back to getDefault(), which may itself be null. orElse evaluates getDefault() even
	 * when a match is found.
	 */
	public static GearsSignerPresets lookupPresetsOrDefault(String aNameOrId) {
		return lookupPresetsByName(aNameOrId)
				.or(() -> lookupPresetsById(aNameOrId))
				.orElse(getDefault());
	}

	/**
	 * Empty text yields fresh empty args instead of being parsed.
	 */
	private static IArgs toArgs(String s) {
		if (StringTools.isEmpty(s)) {
			return Args.create();
		}
		return ArgTools.toArgs(s);
	}

	/**
	 * Null means no presets. A String is looked up by name, then by id; a miss only logs a
	 * warning, and for an empty string not even that. Any other type is rejected as an invalid
	 * "presets" argument.
	 */
	public static Optional<GearsSignerPresets> toPresets(Object aSpec) {
		if (aSpec == null) {
			return Optional.empty();
		}
		if (aSpec instanceof GearsSignerPresets) {
			return Optional.of((GearsSignerPresets) aSpec);
		}
		if (aSpec instanceof String) {
			String s = (String) aSpec;
			Optional<GearsSignerPresets> presetsOptional = GearsSignerPresets.lookupPresets(s);
			if (presetsOptional.isEmpty() && !StringTools.isEmpty(s)) {
				Log.warn("Presets '{}' not found. Not using presets.", s);
			}
			return presetsOptional;
		}
		throw ExceptionTools.argumentInvalid(ARG_PRESETS, null, null);
	}

	private final ObjectMapper mapper;

	{
		// Per-instance mapper used to parse a JSON signer configuration.
		mapper = new ObjectMapper();
	}

	/**
	 * The bean id parsed from the configuration. Do not access directly to get
	 * its value, use {@link #getId()} instead. Value may be null before a
	 * bean-id has been assigned.
	 */
	private String beanId;

	/**
	 * The description.
	 */
	private String description;

	/**
	 * The name.
	 */
	private String name;

	/**
	 * The preferred digest encoding algorithm (hash algorithm) to be used for
	 * the digest sent to the server. Only used if set.
	 */
	private String preferredHashAlgorithmName;

	/**
	 * The signer configuration text to send to the server API.
	 *
	 * May be null.
	 */
	private String signerConfiguration;

	/**
	 * The JSON with the lower level configuration.
	 *
	 * Might be null.
	 */
	private String signerArgs;

	/**
	 * The signer options (like for example "presentableProperties" or "extractions") to pass on to
	 * the remote API.
	 *
	 * May be null.
	 */
	private String signerOptions;

	/**
	 * The JSON with the lower level signer variables.
	 *
	 * Might be null.
	 */
	private String signerVariables;

	/**
	 * Overwrites keys already present in args. merge() only fills the missing ones.
	 */
	public void apply(IArgs args) {
		ArgTools.putAllDeep(args, toSignerArgs());
	}

	/**
	 * @see IElementConfigurable#configure(IElement)
	 */
	public void configure(IElement configuration) throws ConfigurationException {
		// Only the bean id is read from the configuration element.
		beanId = configuration.attributeValue("bean-id", null);
	}

	/**
	 * Only expressions routed through the "client" filter are resolved, with the evaluator in
	 * UNTRUSTED mode.
	 */
	protected IArgs expandLocal(IArgs baseArgs) {
		// resolve "client" filter expressions with an untrusted evaluator
		IStringEvaluator filter = new FilterResolver(
			"client",
			ExpressionEvaluator.get(Mode.UNTRUSTED));

		TaggedStringEvaluator evaluator = TaggedStringEvaluator.decorate(filter);
		evaluator.setStrict(true);
		return ArgTools.expandDeep(baseArgs, evaluator);
	}

	/**
	 * The description.
	 *
	 * May be null.
	 *
	 * @return The description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get the configured bean-id, creating a random one if none is set.
	 *
	 * Do not return null.
	 *
	 * @return The bean id.
	 */
	public String getId() {
		// Lazily assigns a random UUID so that register() and serialize() always have an id. That
		// id then stays fixed for this instance.
		if (beanId == null) {
			this.beanId = UUID.randomUUID().toString();
		}
		return beanId;
	}

	/**
	 * The name.
	 *
	 * May be null.
	 *
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The preferred digest encoding algorithm (hash algorithm) to be used for
	 * the digest sent to the server. Only used if set.
	 *
	 * @return Name of digest algorithm to use.
	 */
	public String getPreferredHashAlgorithmName() {
		return this.preferredHashAlgorithmName;
	}

	public String getSignerArgs() {
		return this.signerArgs;
	}

	public IArgs getSignerArgsExpanded() {
		return toArgs(this.getSignerArgs());
	}

	/**
	 * The signer configuration text to send to the server API.
	 *
	 * May be null.
	 *
	 * @return The signer configuration.
	 */
	public String getSignerConfiguration() {
		return signerConfiguration;
	}

	/**
	 * Calculates the expanded signer configuration (i.e. JSON that has been turned into an object).
	 *
	 * @return Expanded representation instead of a String. If not applicable,
	 *         return simple String as is.
	 *
	 * @throws IllegalArgumentException
	 *                                   If JSON is used and invalid.
	 */
	public Object getSignerConfigurationExpanded() {
		String result = getSignerConfiguration();
		// Text that is not JSON is returned unchanged as a String. JSON text is parsed by Jackson
		// into maps, lists and scalars.
		if (Json.isJson(result)) {
			try {
				return mapper.readValue(result, Object.class);
			} catch (Exception e) {
				throw new IllegalArgumentException("signer configuration invalid ("
						+ ExceptionTools.getMessage(e) + ")", e);
			}
		}
		return result;
	}

	/**
	 * Options to pass on to the remote signer device as a whole. See the API
	 * documentation for the relevant {@link RequestSignerCreate} values.
	 *
	 * May be null.
	 *
	 * @return the signerOptions Options.
	 */
	public String getSignerOptions() {
		return this.signerOptions;
	}

	public IArgs getSignerOptionsExpanded() {
		return toArgs(this.getSignerOptions());
	}

	public String getSignerVariables() {
		return this.signerVariables;
	}

	public IArgs getSignerVariablesExpanded() {
		return toArgs(this.getSignerVariables());
	}

	public boolean isDefault() {
		// Identity comparison against the default looked up in the registry at the time of the
		// call.
		return GearsSignerPresets.getDefault() == this;
	}

	public void merge(IArgs args) {
		ArgTools.putAllIfAbsentDeep(args, toSignerArgs());
	}

	public void register() {
		// Uses getId(), so presets without a configured bean id are registered under a random one.
		BeanContainer.get().registerBean(getId(), null, this);
	}

	public void serialize(IElement configuration) throws ElementSerializationException {
		configuration.setName("object");
		configuration.setAttributeValue("bean-id", getId());
		configuration.setAttributeValue("class", this.getClass().getName());

		serializeProperty(configuration, "name", getName());
		serializeProperty(configuration, "description", getDescription());
		serializeProperty(configuration, "preferredHashAlgorithmName", getPreferredHashAlgorithmName());
		serializeProperty(configuration, "signerConfiguration", getSignerConfiguration());
		serializeProperty(configuration, "signerOptions", getSignerOptions());
		serializeProperty(configuration, "signerVariables", getSignerVariables());
		serializeProperty(configuration, "signerArgs", getSignerArgs());
	}

	protected void serializeProperty(IElement aConfiguration, String name, String value) {
		// Empty values produce no property element at all.
		if (!StringTools.isEmpty(value)) {
			IElement descriptionElement = aConfiguration.newElementMapped("property");
			descriptionElement.setAttributeValue("name", name);
			descriptionElement.setAttributeValue("value", value);
		}
	}

	/**
	 * The description.
	 *
	 * May be null.
	 *
	 * @param description
	 *                The description.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The name.
	 *
	 * May be null.
	 *
	 * @param name
	 *                The name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param preferredHashAlgorithmName
	 *                The preferredHashAlgorithmName to set.
	 */
	public void setPreferredHashAlgorithmName(String preferredHashAlgorithmName) {
		this.preferredHashAlgorithmName = preferredHashAlgorithmName;
	}

	/**
	 * @param signerArgs
	 *                The signerArgs to set.
	 */
	public void setSignerArgs(String signerArgs) {
		this.signerArgs = signerArgs;
	}

	/**
	 * @param signerConfiguration
	 *                The signerConfiguration to set.
	 */
	public void setSignerConfiguration(String signerConfiguration) {
		this.signerConfiguration = signerConfiguration;
	}

	/**
	 * @param signerOptions
	 *                The signerOptions to set
	 */
	public void setSignerOptions(String signerOptions) {
		this.signerOptions = signerOptions;
	}

	/**
	 * @param signerVariables
	 *                the signerVariables to set
	 */
	public void setSignerVariables(String signerVariables) {
		this.signerVariables = signerVariables;
	}

	/**
	 * Only non-empty fields contribute. Invalid JSON in the signer configuration throws
	 * IllegalArgumentException here. Expansion runs last, over the whole result.
	 */
	protected IArgs toSignerArgs() {
		IArgs result = Args.create();

		if (!StringTools.isEmpty(this.preferredHashAlgorithmName)) {
			result.put("preferredHashAlgorithm", this.preferredHashAlgorithmName);
		}

		if (!StringTools.isEmpty(this.signerConfiguration)) {
			ArgTools.putPath(result, GearsSigner.ARG_REMOTE_CONFIGURATION, this.getSignerConfigurationExpanded());
		}

		if (!StringTools.isEmpty(this.getSignerOptions())) {
			result.put(GearsSigner.ARG_REMOTE_OPTIONS, this.getSignerOptionsExpanded());
		}

		if (!StringTools.isEmpty(this.getSignerVariables())) {
			result.put(GearsSigner.ARG_REMOTE_VARIABLES, this.getSignerVariablesExpanded());
		}

		if (!StringTools.isEmpty(this.getSignerArgs())) {
			result.put(GearsSigner.ARG_REMOTE_ARGS, this.getSignerArgsExpanded());
		}

		// expand "local" templates
		return expandLocal(result);
	}

	public void unregister() {
		// Reads the field instead of getId() so that an instance without an id is not given a
		// random one just to unregister it.
		if (this.beanId == null) {
			return;
		}
		BeanContainer.get().unregisterBean(this.beanId);
	}
}
