package de.obvara.security.device.ais.app.signature;

import de.obvara.ais.SignRequestBuilder;
import de.obvara.security.device.ais.device.AisDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a strategy implementation of a basic signature method. It is used by
 * signatures (Signer) to produce a bytes signature, that is later incorporated
 * into the document's signature container.
 * 
 * This AIS variant requests an on-demand certificate along with the
 * signature, optionally with a step-up authentication.
 * 
 * 
 */
public abstract class AisOnDemandSigner extends AisAbstractSigner {

	public static final String ARG_DISTINGUISHEDNAME = "distinguishedName";
	public static final String ARG_MOBILEIDLANGUAGE = "mobileIDLanguage";
	public static final String ARG_MOBILEIDMESSAGE = "mobileIDMessage";
	public static final String ARG_MOBILEIDMSISDN = "mobileIDMSISDN";
	public static final String ARG_STEPUPLANGUAGE = "stepUpLanguage";
	public static final String ARG_STEPUPMESSAGE = "stepUpMessage";
	public static final String ARG_STEPUPMESSAGE_MAXLENGTH = "stepUpMessageMaxLength";
	public static final String ARG_STEPUPMESSAGE_MAXLENGTH_NONGSM = "stepUpMessageMaxLengthNonGSM";
	public static final String ARG_STEPUPMSISDN = "stepUpMSISDN";

	/**
	 * A limit of -1 (or any negative value) disables truncation for that character set.
	 */
	public static final int DEFAULT_STEPUPMESSAGE_MAXLENGTH = 239;

	public static final int DEFAULT_STEPUPMESSAGE_MAXLENGTH_NONGSM = 119;

	/** The standard message bundle for public messages. */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(AisOnDemandSigner.class);

	private String distinguishedName;
	private String stepUpLanguage;
	// The message shown to the user in their mobile phone
	private String stepUpMessage;

	// By default we use 239 characters (GSM 3.38 support), adjustable.
	private int stepUpMessageMaxLength = DEFAULT_STEPUPMESSAGE_MAXLENGTH;

	// By default we use 119 characters (UCS-2), adjustable.
	private int stepUpMessageMaxLengthNonGSM = DEFAULT_STEPUPMESSAGE_MAXLENGTH_NONGSM;

	// The MSISDN used for the step-up authentication
	private String stepUpMSISDN;

	/**
	 * @param device
	 *            The device instance used for signature requests.
	 */
	public AisOnDemandSigner(CommonDevice device) {
		super(device);
	}

	/**
	 * Build the Sign Request with an additional On-Demand part.
	 */
	@Override
	protected void buildRequest(SignRequestBuilder builder) {
		super.buildRequest(builder);

		builder.withAdditionalProfileOnDemand();
		// Without an MSISDN, only the distinguished name is requested and no step-up takes place.
		if (getStepUpMSISDN() == null) {
			builder.withCertificateRequest(expand(getDistinguishedName()));
		} else {
			String stepUpMessage = getStepUpMessage();
			// A null or empty message is passed on as it is. Otherwise it is expanded before
			// shortening, so the limit applies to the expanded text.
			if (!StringTools.isEmpty(stepUpMessage)) {
				stepUpMessage = expand(stepUpMessage);
				stepUpMessage = shortenStepUpMessage(stepUpMessage);
			}
			builder.withCertificateRequest(expand(getDistinguishedName()),
					expand(getStepUpLanguage()),
					stepUpMessage,
					expand(getStepUpMSISDN()));
		}

	}

	public String getDistinguishedName() {
		return distinguishedName;
	}

	@Override
	public String getLabel() {
		// Assumes the device is an AisDevice; any other device makes this cast fail.
		AisDevice config = (AisDevice) getDevice();
		String label = Msg.getString("AisOnDemandSigner.label",
				config.getServiceAddress());
		return label;
	}

	public String getStepUpLanguage() {
		return stepUpLanguage;
	}

	public String getStepUpMessage() {
		return stepUpMessage;
	}

	public int getStepUpMessageMaxLength() {
		return stepUpMessageMaxLength;
	}

	public int getStepUpMessageMaxLengthNonGSM() {
		return stepUpMessageMaxLengthNonGSM;
	}

	public String getStepUpMSISDN() {
		return stepUpMSISDN;
	}

	public void setDistinguishedName(String distinguishedName) {
		this.distinguishedName = distinguishedName;
	}

	public void setStepUpLanguage(String stepUpLanguage) {
		this.stepUpLanguage = stepUpLanguage;
	}

	public void setStepUpMessage(String stepUpMessage) {
		this.stepUpMessage = stepUpMessage;
	}

	public void setStepUpMessageMaxLength(int stepUpMessageMaxLength) {
		this.stepUpMessageMaxLength = stepUpMessageMaxLength;
	}

	public void setStepUpMessageMaxLengthNonGSM(
			int stepUpMessageMaxLengthNonGSM) {
		this.stepUpMessageMaxLengthNonGSM = stepUpMessageMaxLengthNonGSM;
	}

	public void setStepUpMSISDN(String stepUpMSISDN) {
		this.stepUpMSISDN = stepUpMSISDN;
	}

	/**
	 * Checks if the given <code>stepUpMessage</code> is longer than
	 * supported by the mobile/mobile device of the recipient. If that is the case
	 * the returned message will be shortened to the given limit.
	 * 
	 * @param stepUpMessage
	 * 
	 * @return <code>stepUpMessage</code> Message that is shortened if necessary.
	 */
	protected String shortenStepUpMessage(String stepUpMessage) {
		int limit = getStepUpMessageMaxLength();
		int limitNonGsm = getStepUpMessageMaxLengthNonGSM();

		// use limit for GSM as lower limit if no specific limit for UCS-2 is given 
		if (limitNonGsm == -1) {
			limitNonGsm = limit;
		}
		// GSM 03.38 messages use the GSM limit and all others use the non-GSM limit. A negative
		// limit leaves the message unchanged.
		if (GSMTools.usesGsm03_38CharacterSet(stepUpMessage)) {
			// character set GSM 03.38 can be used by a GSM enabled mobile
			// phone/mobile device
			if (limit > -1) {
				stepUpMessage = StringTools.getLeading(stepUpMessage, limit);
			}
		} else {
			// character set GSM 03.38 cannot be used by a GSM only enabled
			// mobile phone/device
			if (limitNonGsm > -1) {
				stepUpMessage = StringTools.getLeading(stepUpMessage,
						limitNonGsm);
			}
		}
		return stepUpMessage;
	}

}
