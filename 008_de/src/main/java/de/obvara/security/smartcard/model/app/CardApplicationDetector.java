/*
 * Finds card connections on which a card application of a chosen class can be created, optionally
 * narrowed by a filter. For each connection the card product builds the application. An accepted
 * application is wrapped in a Result that holds both the application and its connection.
 * Connections that fail or are rejected yield null.
 */
package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardConnectionDetector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.collection.ListTools;

import java.util.List;

/**
 * Detects card connections that support a card application of a given class.
 * 
 * @param <R>
 *            the result type
 * @param <A>
 *            the card application type
 */
public class CardApplicationDetector<R extends CardApplicationDetector.Result<A>, A extends ICardApplication>
		extends CardConnectionDetector<R> {
	static public class Result<A extends ICardApplication> extends
			CardConnectionDetector.Result {

		private final A application;

		/**
		 * The connection is read from the application, so a Result cannot be built from a null
		 * application.
		 */
		public Result(A application) {
			super(application.getCardConnection());
			this.application = application;
		}

		/**
		 * @return the application
		 */
		public A getApplication() {
			return application;
		}

	}

	private final Class<A> cardApplicationClass;

	private ICardApplicationFilter cardApplicationFilter;

	public CardApplicationDetector(Class<A> cardApplicationClass) {
		super();
		this.cardApplicationClass = cardApplicationClass;
	}

	/**
	 * Wraps the application in a one-element list. The cast to R is unchecked, so the element is a
	 * plain Result whatever R is declared as.
	 */
	@SuppressWarnings("unchecked")
	protected List<R> findForApplication(A application) {
		return ListTools
				.with((R) new CardApplicationDetector.Result<A>(application));
	}

	@Override
	protected List<R> findForConnection(ICardConnection connection) {
		// A null application, a rejecting filter and any exception from product lookup or creation
		// all end in null rather than an empty list, so such a connection counts as no match.
		try {
			ICardProduct cardProduct = CardProductTools
					.getCardProduct(connection);
			ICardApplication application = cardProduct.createCardApplication(
					connection, cardApplicationClass);
			if (application == null) {
				return null;
			}
			// With no filter set, every created application is accepted.
			if (getCardApplicationFilter() == null) {
				return findForApplication((A) application);
			}
			if (getCardApplicationFilter().accept(application)) {
				return findForApplication((A) application);
			}
		} catch (Exception e) {
			// nothing to do here
		}
		return null;
	}

	/**
	 * @return the cardApplicationFilter
	 */
	public ICardApplicationFilter getCardApplicationFilter() {
		return cardApplicationFilter;
	}

	/**
	 * @param cardApplicationFilter
	 *            the cardApplicationFilter to set
	 */
	public void setCardApplicationFilter(
			ICardApplicationFilter cardApplicationFilter) {
		this.cardApplicationFilter = cardApplicationFilter;
	}

}
