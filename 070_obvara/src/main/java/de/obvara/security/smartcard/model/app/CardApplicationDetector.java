package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardConnectionDetector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.collection.ListTools;

import java.util.List;

/**
 * This card connection detector tracks the availability of a specified card
 * application.
 * <p>
 * The result objects built contain the connection as well as a handle to the
 * {@link ICardApplication} in use.
 * <p>
 * This class could be configured with an
 * {@link ICardApplicationFilter filter} to further select
 * applications.
 */
public class CardApplicationDetector<R extends CardApplicationDetector.Result<A>, A extends ICardApplication>
		extends CardConnectionDetector<R> {

	public static class Result<A extends ICardApplication> extends
			CardConnectionDetector.Result {

		/** The detected application. */
		private final A application;

		/**
		 * The application must not be null, since its connection is handed to the base result.
		 */
		public Result(A application) {
			super(application.getCardConnection());
			this.application = application;
		}

		public A getApplication() {
			return application;
		}

	}

	private final Class<A> cardApplicationClass;

	private ICardApplicationFilter cardApplicationFilter;

	/**
	 * Default: the {@link CardApplicationDetector} will generate result objects of
	 * the type {@link Result}.
	 * 
	 * @param cardApplicationClass
	 */
	public CardApplicationDetector(Class<A> cardApplicationClass) {
		super();
		this.cardApplicationClass = cardApplicationClass;
	}

	protected List<R> findForApplication(A app) {
		// Always builds a plain Result. Subclasses whose R needs another result type override
		// this.
		return ListTools.with((R) new Result<A>(app));
	}

	@Override
	protected List<R> findForConnection(ICardConnection cardConnection) {
		// Null means this connection is not reported. That covers: no such application, a filter
		// rejection, or any exception while creating it.
		try {
			ICardProduct cardProduct = CardProductTools.getCardProduct(cardConnection);
			A app = (A) cardProduct.createCardApplication(cardConnection,
					cardApplicationClass);
			if (app == null) {
				return null;
			}
			if (getCardApplicationFilter() == null) {
				return findForApplication(app);
			}
			if (!getCardApplicationFilter().accept(app)) {
				return null;
			}
			return findForApplication(app);
		} catch (Exception e) {
			// exclude silently
			return null;
		}
	}

	public ICardApplicationFilter getCardApplicationFilter() {
		return cardApplicationFilter;
	}

	public void setCardApplicationFilter(ICardApplicationFilter cardApplicationFilter) {
		this.cardApplicationFilter = cardApplicationFilter;
	}

}
