/*
 * Creates SmartcardSigner instances from arguments for a smartcard device. basicCreateApp asks the
 * device for a signing card application selected by the 'signerIdentifier' argument and wraps it
 * in a signer. It can then build a validated certificate path, and finally it sets up
 * authentication. initAuthentication adds a card access number when the card needs one, looked up
 * under a key derived from the card's serial number.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CommonSignerFactory} implementation for {@link SmartcardSigner}
 * based on smartcards.
 * 
 */
public class SmartcardSignerFactory extends
		CommonSignerFactory<SmartcardDevice, SmartcardSigner> {
	private static final Logger Log = LoggerFactory
			.getLogger(SmartcardSigner.class);

	public SmartcardSignerFactory() {
		super();
	}

	@Override
	protected SmartcardSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			// Exceptions inside the callback are wrapped by ExceptionTools.wrap, and the outer
			// catch unwraps the first ObjectCreationException from the cause chain.
			return getDevice(args).withCardApplication(
					ISignApplication.class,
					args,
					"signerIdentifier",
					cardApp -> {
						try {
							SmartcardSigner app = new SmartcardSigner(
									getDevice(args), cardApp);
							if (isIncludeCertificatePath(args)) {
								try {
									// Failures while building the path are ignored, so the signer
									// keeps the path its constructor built from the card.
									app.buildCertificatePath();
								} catch (Exception ex) {
								}
							}
							IX509PublicKeyCertificate cert = cardApp
									.getCardHolderCertificate();
							initAuthentication(app, cert, args);
							return app;
						} catch (Exception ex) {
							throw ExceptionTools.wrap(ex);
						}
					});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e, ObjectCreationException.class);
		}
	}

	/**
	 * The name of the argument holding the smartcard password.
	 * 
	 */
	protected String getArgNamePassword() {
		return "signerPassword"; //$NON-NLS-1$
	}

	public Class<SmartcardSigner> getResultType() {
		return SmartcardSigner.class;
	}

	public void initAuthentication(SmartcardSigner securityApp,
			IX509PublicKeyCertificate cert, IArgs args)
			throws SecurityApplicationException {
		super.initAuthentication(securityApp, cert, args);
		if (securityApp.isCardAccessNumberRequired()) {
			// The supplier builds the cache key 'CAN-' plus the serial number, read through a card
			// state application opened on the same connection; if that fails it logs a warning and
			// returns null.
			Secret can = getSecret(args, "CAN", () -> {
				try {
					ICardConnection connection = securityApp
							.getCardApplication().getCardConnection();
					ICardProduct product = securityApp.getCardApplication()
							.getCardProduct();
					ICardStateApplication app = (ICardStateApplication) product
							.createCardApplication(connection,
									ICardStateApplication.class);
					String key = "CAN-" + app.getSerialNumber();
					Log.info("{} lookup key for CAN cache is {}", this, key);
					return key;
				} catch (CardApplicationException e) {
					Log.warn("{} failed to lookup key for CAN cache", this, e);
					return null;
				}
			});
			securityApp.setCardAccessNumber(can);
		}
	}

	protected boolean isIncludeCertificatePath(IArgs args) {
		// 'includeCertificatePath' overrides 'includeCertificateChain', which defaults to true.
		// For example, chain=false with no path argument gives false, and path=true gives true
		// whatever chain is.
		boolean value = ArgTools.getBoolStrict(args, "includeCertificateChain",
				true);
		value = ArgTools.getBoolStrict(args, "includeCertificatePath", value);
		return value;
	}

}
