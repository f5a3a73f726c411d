package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.notice.Notice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provide a principal selection strategy based on the public key
 * certificates of a card application
 * 
 */
abstract public class CommonPrincipalSelector extends
		AbstractCardArtifactSelector<List<IPrincipal>> {

	public CommonPrincipalSelector(SmartcardDevice device) {
		super(device);
		setAsynch(true);
	}

	@Override
	protected List<IPrincipal> createCardArtifactDefault() {
		// The default result is an immutable empty list, so callers must not add to it.
		return Collections.emptyList();
	}

	protected IPrincipal createPrincipal(ICardPublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	protected List<? extends ICardPublicKeyCertificate> filter(
			List<? extends ICardPublicKeyCertificate> certificates) {
		// Null and empty input both become an immutable empty list; subclasses override this to
		// narrow the certificates.
		if (null != certificates && !certificates.isEmpty()) {
			return certificates;
		}
		return Collections.emptyList();
	}

	@Override
	protected List<IPrincipal> selectCardArtifacts(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		ICardApplication cardApplication = product.createCardApplication(
				connection, getCardApplicationType());
		return selectPrincipals(cardApplication);
	}

	/**
	 * @param application
	 * @return A list of public key certificates associated with this card
	 *         application
	 */
	protected List<? extends ICardPublicKeyCertificate> selectCertificates(
			ICardApplication application) {
		// By default there are no certificates, so selectPrincipals returns an empty list without
		// a notice.
		return new ArrayList<ICardPublicKeyCertificate>();
	}

	/**
	 * Select a list of {@link IPrincipal} from the public key certificate
	 * objects on the smartcard
	 * 
	 * @param application
	 *            The card application to read the certificates from
	 * 
	 * @return The principals created from the filtered certificates
	 */
	protected List<IPrincipal> selectPrincipals(ICardApplication application) {
		List<? extends ICardPublicKeyCertificate> certificates = selectCertificates(application);
		// No certificates at all returns an empty list silently; a notice is raised only when
		// certificates existed but the filter removed every one.
		if (null == certificates || certificates.isEmpty()) {
			return Collections.emptyList();
		}
		// Overrides of filter must not return null, or the isEmpty check throws.
		List<? extends ICardPublicKeyCertificate> filteredCerts = filter(certificates);
		if (filteredCerts.isEmpty()) {
			String message = Msg
					.getString("CommonPrincipalSelector.FilterMismatch");
			getDevice().addNotice(
					new Notice(10, message, null, true));
			return Collections.emptyList();
		}
		List<IPrincipal> principals = new ArrayList<IPrincipal>();
		for (Iterator<? extends ICardPublicKeyCertificate> it = filteredCerts
				.iterator(); it.hasNext();) {
			ICardPublicKeyCertificate certificate = it.next();
			IPrincipal principal = createPrincipal(certificate);
			// Certificates the device turns into no principal are dropped, so the result can be
			// shorter than the filtered list, even empty, with no notice.
			if (principal != null) {
				principals.add(principal);
			}
		}
		return principals;
	}

}
