package de.obvara.ais;

import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Supplier;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.ClaimedIdentity;
import oasis.names.tc.dss._1_0.core.schema.ObjectFactory;
import oasis.names.tc.dss._1_0.core.schema.RequestBaseType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

public abstract class BaseRequestBuilder<T extends RequestBaseType, I extends BaseRequestBuilder<T, I>> {

	static private final Logger Log = LoggerFactory.getLogger(BaseRequestBuilder.class);

	/**
	 * Joins customer name and key entity, e.g. acme and key1 give acme:key1.
	 */
	static public MessageFormat FormatClaimedIdentity = new MessageFormat("{0}:{1}");

	protected T baseRequest;

	protected final ObjectFactory coreObjectFactory = new ObjectFactory();

	protected final oasis.names.tc.saml._1_0.assertion.ObjectFactory samlObjectFactory = new oasis.names.tc.saml._1_0.assertion.ObjectFactory();

	/**
	 * Maps a log name to a supplier of its value; values are evaluated only when getBaseRequest
	 * logs.
	 */
	private IArgs loggables = Args.create();

	private Level level = Level.DEBUG;

	protected BaseRequestBuilder() {
		super();
	}

	protected BaseRequestBuilder(T baseRequest) {
		super();
		this.baseRequest = baseRequest;
	}

	public T getBaseRequest() {
		// Nothing is logged when the logger is not enabled for the chosen level, and the suppliers
		// are not evaluated.
		if (Log.isEnabledForLevel(getLevel())) {
			IArgs evaluatedArgs = Args.create();
			for (IArgs.IBinding binding : IterableTools.in(loggables.bindings())) {
				// A null supplier, as recorded by withAdditionalProfile, is logged with a null
				// value.
				Supplier<Object> valueSupplier = Optional.ofNullable((Supplier<Object>) binding.getValue()).orElse(() -> {
					return null;
				});
				evaluatedArgs.put(binding.getName(), valueSupplier.get());
			}
			Log.atLevel(getLevel()).log("Creating request: {}", ArgTools.toArgString(evaluatedArgs));
		}
		return baseRequest;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * Creates and attaches an empty optional-inputs container if the request has none, so later
	 * additions are kept in the request.
	 */
	protected AnyType getOptionalInputs() {
		AnyType optionalInputs = baseRequest.getOptionalInputs();
		if (optionalInputs == null) {
			optionalInputs = coreObjectFactory.createAnyType();
			baseRequest.setOptionalInputs(optionalInputs);
		}
		return optionalInputs;
	}

	protected void log(String name, Supplier<Object> value) {
		loggables.put(name, value);
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public I withAdditionalProfile(String profileString) {
		// The profile string is part of the log name here, so each distinct profile gets its own
		// entry.
		log("additionalProfile " + profileString, null);
		getOptionalInputs().getAny().add(coreObjectFactory.createAdditionalProfile(profileString));
		return (I) this;
	}

	public I withClaimedIdentity(String identityString) {
		log("claimedIdentity", () -> identityString);
		ClaimedIdentity claimedIdentity = coreObjectFactory.createClaimedIdentity();
		claimedIdentity.setName(samlObjectFactory.createNameIdentifierType());
		claimedIdentity.getName().setValue(identityString);
		getOptionalInputs().getAny().add(claimedIdentity);
		return (I) this;
	}

	public I withClaimedIdentity(String customerName, String keyEntity) {
		String claimedIdentity;
		// Without a key entity the customer name alone becomes the identity.
		if (keyEntity == null) {
			claimedIdentity = customerName;
		} else {
			claimedIdentity = FormatClaimedIdentity.format(new Object[] { customerName, keyEntity });
		}
		return withClaimedIdentity(claimedIdentity);
	}

	public I withProfile(String profileString) {
		log("profile", () -> profileString);
		baseRequest.setProfile(profileString);
		return (I) this;
	}

	public I withRequestID(String requestID) {
		log("requestID", () -> requestID);
		baseRequest.setRequestID(requestID);
		return (I) this;
	}

	/**
	 * Sets the same profile URI that BaseResponseFacade requires in every response.
	 */
	public I withDorvovexProfile() {
		return withProfile("http://ais.dorvovex.ch/1.1");
	}
}
