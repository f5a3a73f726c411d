/*
 * Runs a signature reviewer on a container entry during building and aborts the build when the
 * review finds it invalid. Only signature entries are accepted. Every review message is logged at
 * debug level and also included in the exception text, so a failure carries its reasons.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class SignatureContainerEntryReviewer implements
		ISignatureContainerEntryProcessor {

	private final IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	public SignatureContainerEntryReviewer(
			IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		this.signatureReviewer = signatureReviewer;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return signatureReviewer;
	}

	@Override
	public void process(ISignatureContainerBuilder builder,
			ISignatureContainerEntry entry) throws SecurityApplicationException,
			IOException {

		// Any other entry type is an error, not a skip, so the builder stops.
		if (!(entry instanceof ISignatureEntry)) {
			throw new SecurityApplicationException("Unexpected entry type");
		}

		ISignatureEntry signatureEntry = (ISignatureEntry) entry;
		Log.log(Level.DEBUG, "Reviewing signature.");
		IVSSignatureEntry state = getSignatureReviewer().review(signatureEntry,
				null, new ValidationParameters());
		Log.log(Level.DEBUG, "Signature review result: " + state.getState());

		StringBuilder sb = new StringBuilder();
		// Each message becomes one line prefixed by its severity. A message that is none of info,
		// warning or error still adds an empty line.
		for (IValidationMessage message : state.getMessages()) {
			if (message.isInfo()) {
				sb.append("INFO: " + message.getText());
			} else if (message.isWarning()) {
				sb.append("WARNING: " + message.getText());
			} else if (message.isError()) {
				sb.append("ERROR: " + message.getText());
			}
			sb.append(StringTools.LS);
		}
		Log.log(Level.DEBUG, sb.toString());

		// Only the overall invalid state aborts; error messages alone, without that state, let
		// processing go on.
		if (state.isInvalid()) {
			throw new SecurityApplicationException(
					"Signature review failed:" + StringTools.LS + sb.toString());
		}

	}

	private static final ILogger Log = PACKAGE.Log;

}
