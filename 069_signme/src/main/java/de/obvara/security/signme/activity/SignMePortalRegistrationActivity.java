/*
 * Runs sign-me registration. Entering the interaction asks the session for a registration process
 * and returns an interaction built on a new future and a stage chained from it. When that future
 * completes, state is synchronized, and then the activity is marked ok on success, or on failure
 * it gets an error message and the error is rethrown. The process is kept in a field so its URL
 * can be turned into an interaction URL.
 */
package de.obvara.security.signme.activity;

import de.bdr.signme.api.v2.gen.Person;
import de.bdr.signme.api.v2.gen.RedirectURLs;
import de.bdr.signme.api.v2.gen.RegistrationProcess;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.activity.SimpleInteraction;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignMePortalRegistrationActivity<P extends IActivity<?>> extends SignMeCommonRegistrationActivity<P> {

	private static final Logger Log = LoggerFactory.getLogger(SignMePortalRegistrationActivity.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private RegistrationProcess registrationProcess;

	public SignMePortalRegistrationActivity() {
		super();
	}

	public SignMePortalRegistrationActivity(P parent) {
		super(parent);
	}

	public IInteraction<Void, Void> enterRegistrationInteraction() {
		try {
			ensureValid();
			// When already done, no new process is created: the interaction is completed with the
			// result of get(), or failed if get() throws.
			if (!isDone()) {
				registrationProcess = signMeCreateRegistrationProcess();
				CompletableFuture<Void> completable = new CompletableFuture<>();
				// Order matters: synchronizeState runs for both outcomes first, then thenAccept is
				// skipped on failure, and exceptionally sets the message and rethrows so the stage
				// stays failed.
				CompletableFuture<Void> stage = //
						completable.whenComplete((result, ex) -> {
							synchronizeState();
						}).thenAccept(ignore -> {
							Log.debug("{} registration interaction finished", getLogLabel());
							ok();
						}).exceptionally(e -> {
							Exception tmpEx = SignMeTools.handleError(e);
							String error = ExceptionTools.getMessage(tmpEx);
							Log.debug("{} registration interaction failed {}", getLogLabel(), error);
							setMessage(Msg.getString("SignMeRegistrationActivity.error.registrationFailed", error));
							throw SignMeTools.rethrowable(e);
						});
				return new SimpleInteraction<>((Void) null, completable, stage);
			} else {
				try {
					return SimpleInteraction.completed(null, get());
				} catch (Exception e) {
					return SimpleInteraction.failed(null, e);
				}
			}
		} catch (Exception e) {
			// Reached when ensureValid or creating the process fails; the handled exception
			// becomes both the message and the failed interaction.
			Exception tmpEx = SignMeTools.handleError(e);
			setMessage(ExceptionTools.getMessage(tmpEx));
			return SimpleInteraction.failed(null, tmpEx);
		}
	}

	public String getRegistrationInteractionUrl() {
		// Null until enterRegistrationInteraction has created a process or setRegistrationProcess
		// supplied one.
		if (getRegistrationProcess() == null) {
			return null;
		}
		return createInteractionUrl(getRegistrationProcess().getRegistrationProcessURL());
	}

	public RegistrationProcess getRegistrationProcess() {
		return registrationProcess;
	}

	public void setRegistrationProcess(RegistrationProcess registrationProcess) {
		this.registrationProcess = registrationProcess;
	}

	protected RegistrationProcess signMeCreateRegistrationProcess() throws CommonSecurityException {
		try {
			RedirectURLs redirectURLs = createRedirectUrls();
			Person person = new Person();
			// names are left empty, only the email address is provided
			person.setFamilyNames("");
			person.setGivenNames("");
			// The email property wins; if it is empty, the username is used as the email address
			// instead.
			person.setEmailAddress(
					StringTools.isEmpty(getProperties().getEmail()) ? getUsername() : getProperties().getEmail());
			RegistrationProcess process = getSession().createRegistrationProcess(redirectURLs, person);
			return process;
		} catch (Exception e) {
			// Every failure, including one from building the redirect URLs, is converted through
			// handleError and thrown.
			throw SignMeTools.handleError(e);
		}
	}

	@Override
	protected boolean validate() {
		return super.validate();
	}

}
