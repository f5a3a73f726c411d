package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.gen.Person;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for querying and managing user identities.
 * 
 * 
 * 
 * @param <P>
 */
abstract public class SignMeCommonRegistrationActivity<P extends IActivity<?>>
		extends SignMeActivity<Void, P> {

	/**
	 * Inner, non-static class holding the data for a new registration; callers fill it before
	 * validation.
	 */
	public class RegistrationProperties {

		private String familynames;

		private String givennames;

		private String mobilePhoneNumber;

		private String email;

		private String password;

		public RegistrationProperties() {
			super();
		}

		/**
		 * @return the email
		 */
		public String getEmail() {
			return email;
		}

		/**
		 * @return the familynames
		 */
		public String getFamilynames() {
			return familynames;
		}

		/**
		 * @return the givennames
		 */
		public String getGivennames() {
			return givennames;
		}

		/**
		 * @return the mobilePhoneNumber
		 */
		public String getMobilePhoneNumber() {
			return mobilePhoneNumber;
		}

		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param email
		 *            the email to set
		 */
		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * @param familynames
		 *            the familynames to set
		 */
		public void setFamilynames(String familynames) {
			this.familynames = familynames;
		}

		/**
		 * @param givennames
		 *            the givennames to set
		 */
		public void setGivennames(String givennames) {
			this.givennames = givennames;
		}

		/**
		 * @param mobilePhoneNumber
		 *            the mobilePhoneNumber to set
		 */
		public void setMobilePhoneNumber(String mobilePhoneNumber) {
			this.mobilePhoneNumber = mobilePhoneNumber;
		}

		/**
		 * @param password
		 *            the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}

	}

	private static final Logger Log = LoggerFactory
			.getLogger(SignMeCommonRegistrationActivity.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One instance per activity for its whole life; callers change it through getProperties.
	 */
	private final SignMeCommonRegistrationActivity<P>.RegistrationProperties properties = new RegistrationProperties();

	public SignMeCommonRegistrationActivity() {
		super();
	}

	public SignMeCommonRegistrationActivity(P parent) {
		super(parent);
	}

	/**
	 * 
	 * @see de.obvara.tools.activity.CommonActivity#execute()
	 */
	@Override
	protected void execute() throws Exception {
		// The base execute runs before the identity is looked up.
		super.execute();
		try {
			Person person = getIdentity();
			// With no person found the activity is not completed and the message from
			// createIdentity explains why.
			if (person != null) {
				ok();
				Log.debug("{} SignMeRegistrationActivity finished",
						getLogLabel());
			}
		} catch (Exception e) {
			// Failures are turned into a message, not rethrown, so execute returns normally.
			CommonSecurityException tmpEx = SignMeTools.handleError(e);
			setMessage(Msg
					.getString("SignMeRegistrationActivity.error.registrationFailed",
							ExceptionTools.getMessage(tmpEx)));
			Log.debug("{} SignMeRegistrationActivity failed ({})",
					getLogLabel(), getMessage());
		}
	}

	public SignMeCommonRegistrationActivity<P>.RegistrationProperties getProperties() {
		return properties;
	}

	/**
	 * Check whether activity properties are available to perform the
	 * registration.
	 * 
	 * @return <code>true</code> if the configuration seems valid
	 */
	protected boolean validate() {
		// The base accepts everything; subclasses add their required-field checks.
		return true;
	}

}
