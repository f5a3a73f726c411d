/*
 * A base for processors that change smartcard credentials. basicRun checks the license, then calls
 * the subclass's basicModifyCredential; if the check fails, it fails with a license exception
 * instead. Subclasses get a card application from createCardApplication. It takes the card from
 * the "card" or "cardTerminal" argument, or, when neither yields a card, searches for a card whose
 * certificate matches the "credentialIdentifier" filter. That search also records the
 * certificate's PIN info, which getPinInfo then prefers over the arguments. Old and new secrets
 * come from the "secret" and "newSecret" arguments.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.IProcessorFactory;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.Converter;
import de.obvara.tools.string.StringTools;

import java.util.List;
import java.util.Map;

public abstract class CommonCredentialProcessor extends CommonProcessor
		implements ICredentialProcessor {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set only by the filter-based createCardApplication; once set, getPinInfo returns it and
	 * ignores both the "pin" argument and the supported list.
	 */
	private IPinInfo pinInfo;

	public CommonCredentialProcessor(IProcessorFactory processorFactory) {
		super(processorFactory);
	}

	abstract protected void basicModifyCredential();

	/**
	 * Final, so no subclass can skip the license check; basicModifyCredential runs only when it
	 * passes.
	 */
	final protected void basicRun() throws Exception {
		if (!isAuthorized()) {
			fail(new CredentialModifierLicenseException());
		} else {
			basicModifyCredential();
		}
	}

	/**
	 * Resolves the card in this order: the "card" argument, then the card in the "cardTerminal"
	 * terminal, then a certificate-filter search. It throws CardApplicationNotSupported when none
	 * yields an application, and gives the result the environment's password provider before
	 * returning it.
	 */
	protected <A extends ICardApplication> A createCardApplication(
			Class<A> clazz) throws Exception {
		ICard card = getCard();
		if (card == null) {
			ICardTerminal terminal = getCardTerminal();
			if (terminal != null) {
				card = terminal.getCard();
			}
		}
		ICardApplication application = null;
		// A card found from the arguments wins; the certificate filter is consulted only when
		// there is no card at all.
		if (card != null) {
			application = createCardApplication(clazz, card);
		} else {
			// try to get the card that matches a specified certificate
			IX509CertificateFilter filter = CertificateFilterTools
					.getCertificateFilter(getArgs(),
							"credentialIdentifier"); //$NON-NLS-1$
			if (filter != null) {
				application = createCardApplication(clazz, filter);
			}
		}
		if (application == null) {
			throw new CardApplicationNotSupported(clazz);
		}
		application.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());
		return (A) application;
	}

	protected <A extends ICardApplication> A createCardApplication(
			Class<A> clazz, ICard card) throws Exception {
		// Opens a transacted connection, which the private overload closes again if no application
		// can be created on it.
		ICardConnection connection = CardTools.connectTransacted(card,
				30000);
		return createCardApplication(clazz, connection);
	}

	/**
	 * The connection is closed when no application is created on it.
	 */
	private <A extends ICardApplication> A createCardApplication(
			Class<A> clazz, ICardConnection connection) throws Exception {
		A application = null;
		try {
			application = CardProductTools.getCardProduct(connection)
					.createCardApplication(connection, clazz);
		} finally {
			// Also runs when getCardProduct or createCardApplication throws, so the connection is
			// closed before the exception propagates.
			if (application == null) {
				connection.close(0);
			}
		}
		return application;
	}

	protected <A extends ICardApplication> A createCardApplication(
			Class<A> clazz, IX509CertificateFilter certificateFilter)
			throws Exception {
		// The detector must leave the found connection open, because the result's connection is
		// handed on to create the requested application.
		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
				IExtractCertificateApplication.class);
		detector.setCloseConnection(false);
		detector.setCertificateFilter(certificateFilter);
		CardHolderCertificateDetector.Result result = (CardHolderCertificateDetector.Result) detector
				.findFirst();
		// No card matched the filter, so this gives null and the caller throws
		// CardApplicationNotSupported.
		if (result == null) {
			return null;
		}
		// Recorded before the application is created, so it stays set even if that creation yields
		// null.
		pinInfo = result.getCardHolderCertificate().getPinInfo();
		return createCardApplication(clazz, result.getCardConnection());
	}

	/**
	 * Only an ICard instance is accepted; any other value or a missing argument gives null.
	 */
	protected ICard getCard() {
		Object cardObject = getArgs().get("card"); //$NON-NLS-1$
		if (cardObject instanceof String) {
		}
		if (cardObject instanceof ICard) {
			return (ICard) cardObject;
		}
		return null;
	}

	protected ICardConnection getCardConnection() {
		Object cardObject = getArgs().get("cardConnection"); //$NON-NLS-1$
		if (cardObject instanceof String) {
		}
		if (cardObject instanceof ICardConnection) {
			return (ICardConnection) cardObject;
		}
		return null;
	}

	/**
	 * Accepts either a terminal object or a terminal name, which CardSystem resolves.
	 */
	public ICardTerminal getCardTerminal() {
		Object terminalObject = getArgs().get("cardTerminal"); //$NON-NLS-1$
		if (terminalObject instanceof ICardTerminal) {
			return (ICardTerminal) terminalObject;
		}
		if (terminalObject instanceof String) {
			return CardSystem.get()
					.getCardTerminal((String) terminalObject);
		}
		return null;
	}

	/**
	 * Accepts a String, a char[] or the first element of a List (a String or char[]), as
	 * getNewSecrets does. An empty list or any other type gives null.
	 */
	protected char[] getNewSecret() {
		Object secretObject = getArgs().get("newSecret"); //$NON-NLS-1$
		if (secretObject instanceof String) {
			return ((String) secretObject).toCharArray();
		}
		if (secretObject instanceof char[]) {
			return (char[]) secretObject;
		}
		if (secretObject instanceof List) {
			List<?> secretObjectList = (List<?>) secretObject;
			if (secretObjectList.size() > 0) {
				return getNewSecrets()[0];
			}
		}
		return null;
	}

	/**
	 * Never returns null. A String or char[] gives a one-element array, a List gives one slot per
	 * element, and a missing argument or any other type gives an empty array. List elements of
	 * other types leave their slot null but still advance the index, so positions match the list.
	 */
	protected char[][] getNewSecrets() {
		char[][] secrets = null;
		Object secretObject = getArgs().get("newSecret"); //$NON-NLS-1$
		if (secretObject instanceof String) {
			secrets = new char[][] { ((String) secretObject).toCharArray() };
		} else if (secretObject instanceof char[]) {
			secrets = new char[][] { (char[]) secretObject };
		} else if (secretObject instanceof List) {
			List<?> secretObjectList = (List<?>) secretObject;
			secrets = new char[secretObjectList.size()][];
			int i = 0;
			for (Object secret : secretObjectList) {
				if (secret instanceof String) {
					secrets[i] = ((String) secret).toCharArray();
				} else if (secret instanceof char[]) {
					secrets[i] = (char[]) secret;
				}
				i++;
			}
		} else {
			secrets = new char[0][];
		}
		return secrets;
	}

	/**
	 * Resolution order: the recorded pinInfo, then the "pin" argument as an IPinInfo, then as a
	 * String parsed into a map with "id" and "reference" keys. A missing argument picks the only
	 * supported PIN when there is exactly one. supportedPinInfos must not be null.
	 */
	protected IPinInfo getPinInfo(IPinInfo[] supportedPinInfos) {
		if (pinInfo != null) {
			return pinInfo;
		}
		Object pinfoObject = getArgs().get("pin"); //$NON-NLS-1$
		if (pinfoObject == null) {
			if (supportedPinInfos.length == 1) {
				return supportedPinInfos[0];
			}
			return null;
		}
		if (pinfoObject instanceof IPinInfo) {
			return (IPinInfo) pinfoObject;
		}
		if (pinfoObject instanceof String) {
			Map<?, ?> pinInfoMap = Converter
					.asMap((String) pinfoObject);
			String id = (String) pinInfoMap.get("id"); //$NON-NLS-1$
			// The id is trimmed and matched first; the reference is tried only when no id matches.
			if (!StringTools.isEmpty(id)) {
				id = id.trim();
				for (int i = 0; i < supportedPinInfos.length; i++) {
					IPinInfo pinInfo = supportedPinInfos[i];
					if (id.equals(pinInfo.getId())) {
						return pinInfo;
					}
				}
			}
			String ref = (String) pinInfoMap.get("reference"); //$NON-NLS-1$
			if (!StringTools.isEmpty(ref)) {
				try {
					int reference = Integer.parseInt(ref.trim());
					for (int i = 0; i < supportedPinInfos.length; i++) {
						IPinInfo pinInfo = supportedPinInfos[i];
						if (reference == pinInfo.getReference()) {
							return pinInfo;
						}
					}
				} catch (NumberFormatException nfe) {
					// A non-numeric reference gives null at once, even though an id was already
					// tried.
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The old or transport secret, as a char array; it is null when the "secret" argument is
	 * absent.
	 */
	protected char[] getSecret() {
		return ArgTools.getCharArray(
				getArgs(), 
				"secret", //$NON-NLS-1$
				null);
	}

	private boolean isAuthorized() {
		return CredentialModifierLicense.isAuthorized();
	}
}
