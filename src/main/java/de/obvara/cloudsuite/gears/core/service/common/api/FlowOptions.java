package de.obvara.cloudsuite.gears.core.service.common.api;

import de.obvara.conversation.service.client.api.IntegrationOptions;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.net.URI;
import java.util.Map;

/**
 * The well known request options of a flow and how they are read from an
 * {@link IOptionSupport}.
 */
public class FlowOptions {

	/** Answer at once with a processing stage and run the flow in the background. */
	public static final String OPTION_ASYNCH = "asynch";

	/** The language (BCP 47 tag) for messages of the flow. */
	public static final String OPTION_LANG = "lang";

	/** The call comes from within the server; argument authorization is skipped. */
	public static final String OPTION_INTERNAL_CALL = "internalCall";

	/** The principal the flow runs for (name, or map of name and claims). */
	public static final String OPTION_PRINCIPAL = "principal";

	/** Base64 key material with which the flow's repository documents are encrypted. */
	public static final String OPTION_RESTRICTED_IDENTIFICATION = "restrictedIdentification";

	/** The integration of the conversation into its client (see {@link IntegrationOptions}). */
	public static final String OPTION_INTEGRATION = "integration";

	public static final String OPTION_INTEGRATION_REDIRECT_URI = "integration.redirectUri";

	public static IntegrationOptions getIntegrationOptions(IOptionSupport support) {
		Object value = support.getOption(OPTION_INTEGRATION);
		IntegrationOptions result = new IntegrationOptions();
		if (value instanceof IntegrationOptions) {
			return (IntegrationOptions) value;
		}
		if (value instanceof Map || value instanceof IArgs) {
			IArgs args = ArgTools.toArgs(value);
			result.setRedirectUri(ArgTools.getString(args, "redirectUri", null));
			result.setEmbedded(ArgTools.getBool(args, "embedded", false));
			result.setLegacy(ArgTools.getBool(args, "legacy", false));
		}
		return result;
	}

	public static String getLang(IOptionSupport support) {
		Object value = support.getOption(OPTION_LANG);
		return value == null ? null : String.valueOf(value);
	}

	public static Object getPrincipal(IOptionSupport support) {
		return support.getOption(OPTION_PRINCIPAL);
	}

	public static String getRestrictedIdentification(IOptionSupport support) {
		Object value = support.getOption(OPTION_RESTRICTED_IDENTIFICATION);
		return value == null ? null : String.valueOf(value);
	}

	public static boolean isAsynch(IOptionSupport support) {
		return toBool(support.getOption(OPTION_ASYNCH));
	}

	public static boolean isInternalCall(IOptionSupport support) {
		return toBool(support.getOption(OPTION_INTERNAL_CALL));
	}

	/**
	 * Sets the URI the user is sent back to when a page of the conversation ends.
	 */
	public static void setRedirectUri(RequestFlowCreate request, URI redirectUri) {
		if (request.getOptions() == null) {
			request.setOptions(Args.create());
		}
		ArgTools.putPath(request.getOptions(), OPTION_INTEGRATION_REDIRECT_URI,
				redirectUri == null ? null : redirectUri.toString());
	}

	protected static boolean toBool(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && Boolean.parseBoolean(String.valueOf(value).trim());
	}

	private FlowOptions() {
	}

}
