/*
 * Creates security applications of type T by finding the card application to use and handing
 * creation to the device of that card's terminal. createInstance calls withCardApplication, which
 * takes a card application passed in the args or finds one through a smartcard certificate lookup.
 * The lambda then calls createDelegateDevice to get a device for that card's terminal. It puts the
 * card application into the args and asks that device for an application of the descriptor's type.
 * The two bean properties set the card application type used in the lookup and the argument name
 * that identifies the wanted certificate.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.PrincipalNotFoundException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.certificate.SmartcardSelectCertificateProvider;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Inheriting application factory that can delegate to another SmartcardDevice.
 * 
 */
public class DispatchSmartcardAppFactory<T extends CommonSecurityApplication>
		extends
			CommonSecurityApplicationFactory<DispatchSmartcardDevice, T> {

	private Class<? extends ICardApplication> cardApplicationType;
	private String certificateIdentifierArgName;

	protected SmartcardDevice createDelegateDevice(IArgs args,
			ICardApplication cardApplication)
			throws ObjectCreationException {
		// Both casts assume that getDevice returns a DispatchSmartcardDevice whose provider is a
		// DispatchSmartcardDeviceProvider; any other setup fails with a ClassCastException.
		DispatchSmartcardDeviceProvider provider = (DispatchSmartcardDeviceProvider) ((DispatchSmartcardDevice) getDevice(args))
				.getDeviceProvider();

		return provider.createSmartcardDevice(cardApplication.getCard()
				.getCardTerminal());
	}

	@Override
	public T createInstance(final IArgs args) throws ObjectCreationException {
		try {
			// The Function lambda cannot throw the checked ObjectCreationException, so it wraps
			// the exception, and the outer catch recovers an ObjectCreationException from the
			// exception chain.
			return withCardApplication(args, cardApp -> {
				try {
					SmartcardDevice device = createDelegateDevice(args, cardApp);

					// This writes into the caller's args, so the delegate device and any later
					// withCardApplication call with the same args get this card application
					// directly and skip the lookup.
					args.put("cardApplication", cardApp);
					return (T) device.createApplication(getCommonDescriptor().getType().getName(), args);
				} catch (ObjectCreationException e) {
					throw ExceptionTools.wrap(e);
				}
			});
		} catch (Exception e) {
			throw ExceptionTools.unwrapTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	public String getCertificateIdentifierArgName() {
		return certificateIdentifierArgName;
	}

	public void setCardApplicationType(
			Class<? extends ICardApplication> cardApplicationType) {
		this.cardApplicationType = cardApplicationType;
	}

	public void setCertificateIdentifierArgName(
			String certificateIdentifierArgName) {
		this.certificateIdentifierArgName = certificateIdentifierArgName;
	}

	/**
	 * Applies the function to the card application given in the args or, if
	 * none is given, to the one of the selected certificate.
	 * 
	 */
	protected <R> R withCardApplication(IArgs args,
			Function<ICardHolderApplication, R> function)
					throws Exception {
		ICardHolderApplication app = null;
		// The default passed is null, so a missing "cardApplication" entry leads to the
		// certificate lookup below.
		app = (ICardHolderApplication) ArgTools.getObject(args,
				"cardApplication", app);
		if (app != null) {
			return function.apply(app);
		}
		Object certificateFilter = CertificateFilterTools
				.getCertificateFilter(args, getCertificateIdentifierArgName());
		// delegate certificate lookup to certificate provider
		SmartcardSelectCertificateProvider provider = new SmartcardSelectCertificateProvider();
		if (certificateFilter == null) {
			// With no filter given, the lookup uses AllCertificateFilter.UNIQUE.
			certificateFilter = AllCertificateFilter.UNIQUE;
		}
		boolean interactive = ArgTools.getBoolStrict(args,
				"signerSelectionUI", false);
		// "signerSelectionInteractive" overrides "signerSelectionUI" when present. For example,
		// UI=true with no Interactive entry gives true, and Interactive=false gives false whatever
		// UI says.
		interactive = ArgTools.getBoolStrict(args,
				"signerSelectionInteractive",
				interactive);
		provider.setSelectionInteractive(interactive);
		boolean unique = ArgTools.getBoolStrict(args,
				"signerSelectionUnique", false);
		provider.setSelectionUnique(unique);
		Class appType = getCardApplicationType();
		provider.setSecurityApplication(appType);
		provider.setCardTerminal(ArgTools.getString(args,
				"cardTerminal", null));
		// keep connection
		provider.setCloseConnections(false);
		IX509Certificate certificate = null;
		Iterator<IX509Certificate> it = provider
				.lookupCertificates((IX509CertificateFilter) certificateFilter);
		// Only the first certificate the iterator returns is used; the others are ignored.
		if (it.hasNext()) {
			certificate = it.next();
		}
		if (certificate == null) {
			throw new PrincipalNotFoundException("no certificate found",
					new KnownReason());
		}
		app = (ICardHolderApplication) provider.getCardApplication(certificate);
		try {
			ICardHolderCertificate cert = provider
					.getCardHolderCertificate(certificate);
			app.setCardHolderCertificate(cert);
			return function.apply(app);
		} catch (Exception e) {
			try {
				// Closing is best effort, and a failure to close is dropped so the original
				// exception is the one rethrown. On success the connection is left open for the
				// returned result.
				app.getCardConnection().close(0);
			} catch (Exception e2) {
				// fail silent
			}
			throw e;
		}
	}
}
