/*
 * Registers a new person account through the API session, using the username and the registration
 * properties held by the parent activity. doRegistration first runs validate(), then
 * signMeRegisterIdentity() builds the request and sends it, and ok() marks success. On failure the
 * error text goes into the activity message instead. In both cases the cached identity and signer
 * status are cleared afterwards.
 */
package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RegisterIdentity;
import de.bdr.signme.api.v2.gen.RegisterIdentityResponse;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignMeApiRegistrationActivity<P extends IActivity<?>> extends
		SignMeCommonRegistrationActivity<P> {

	private static final Logger Log = LoggerFactory
			.getLogger(SignMeApiRegistrationActivity.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Defaults to true, so each request asks to suppress the confirmation email unless a caller
	 * turns this off before doRegistration.
	 */
	private boolean suppressConfirmationEmail = true;

	public SignMeApiRegistrationActivity() {
		super();
	}

	public SignMeApiRegistrationActivity(P parent) {
		super(parent);
	}

	public void doRegistration() {
		Log.trace("{} doRegistration", getLogLabel());
		if (validate()) {
			try {
				// The response is not used; only whether the call throws decides success.
				signMeRegisterIdentity();
				ok();
				Log.debug("{} doRegistration finished", getLogLabel());
			} catch (Exception e) {
				// The failure is normalised by SignMeTools.handleError, and its text is inserted
				// into the bundled "registrationFailed" message so the user sees the cause.
				Exception tmpEx = SignMeTools.handleError(e);
				String error = ExceptionTools.getMessage(tmpEx);
				setMessage(Msg.getString(
						"SignMeRegistrationActivity.error.registrationFailed",
						error));
				Log.debug("{} doRegistration failed ({})", getLogLabel(), error);
			}
			// Runs after success and failure alike, so the next getIdentity or getSignerStatus
			// asks the service again instead of returning a value cached before registration.
			synchronizeState();
		} else {
			// On failed validation, validate() has already set the message, so it is only logged
			// here and no request is sent.
			Log.debug("{} doRegistration validation failed {}", getLogLabel(),
					getMessage());
		}
	}

	public boolean isSuppressConfirmationEmail() {
		return suppressConfirmationEmail;
	}

	public void setSuppressConfirmationEmail(boolean suppressConfirmationEmail) {
		this.suppressConfirmationEmail = suppressConfirmationEmail;
	}

	protected RegisterIdentityResponse signMeRegisterIdentity()
			throws CommonSecurityException {
		try {
			RegisterIdentity registerIdentity = new RegisterIdentity();
			registerIdentity
					.setSuppressConfirmationEmail(isSuppressConfirmationEmail());
			Person person = new Person();
			registerIdentity.setPerson(person);
			person.setFamilyNames(getProperties().getFamilynames());
			person.setGivenNames(getProperties().getGivennames());
			person.setEmailAddress(getProperties().getEmail());
			person.setMobilePhoneNumber(getProperties().getMobilePhoneNumber());
			person.setUsername(getUsername());
			person.setPasswd(getProperties().getPassword());
			// These two values are fixed and do not come from the properties.
			person.setIndoctrination(true);
			person.setPreferredLanguage("de");
			return getSession().registerIdentity(registerIdentity);
		} catch (Exception e) {
			// Any failure, including one while building the request, leaves as the exception
			// produced by SignMeTools.handleError.
			throw SignMeTools.handleError(e);
		}
	}

	/**
	 * Check whether activity properties are available to perform the
	 * registration.
	 * 
	 * @return <code>true</code> if the configuration seems valid
	 */
	@Override
	protected boolean validate() {
		// The parent check runs first. Then fields are checked in this order, and only the first
		// missing one sets the message.
		if (!super.validate()) {
			return false;
		}
		if (StringTools.isEmpty(getUsername())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.usernameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getPassword())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.passwordRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getFamilynames())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.familyNameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getGivennames())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.givenNameRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getEmail())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.emailRequired"));
			return false;
		}
		if (StringTools.isEmpty(getProperties().getMobilePhoneNumber())) {
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.mobilePhoneRequired"));
			return false;
		}
		return true;
	}

}
