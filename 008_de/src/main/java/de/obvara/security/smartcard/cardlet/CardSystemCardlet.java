package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.logging.Logger;

/**
 * A cardlet that works with the card system and not an explicit card.
 * 
 * @param <R>
 *            The result type of a {@link #perform(IFunctorCall)} call
 */
abstract public class CardSystemCardlet<R> implements IPresentationSupport,
		IFunctor<R> {

	private Logger log;

	private ICardSystem cardSystem;

	private R result;

	public CardSystemCardlet() {
		super();
	}

	/**
	 * @param cardSystem
	 */
	public CardSystemCardlet(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	/**
	 * The context of the card (to be used for the {@link #getLabel()})
	 * 
	 * @return The internal card context (usually a textual representation)
	 */
	protected Object basicGetCardContext() {
		// Subclasses override this to describe their card context in getLabel().
		return "card system test";
	}

	/**
	 * The internal context of the cardlet (to be used for the
	 * {@link #getLabel()})
	 * 
	 * @return The internal context (usually a textual representation)
	 */
	protected Object basicGetCardletContext() {
		return this.getClass().getName();
	}

	/**
	 * This method is subclassed to implement the individual set of operations
	 * to perform with the card
	 */
	protected void basicPerform() throws Exception {
	}

	/**
	 * This method is subclassed to prepare the cardlet before
	 * {@link #basicPerform()}
	 */
	protected void basicPerformPrepare() throws Exception {
	}

	/**
	 * The current card system
	 * 
	 * @return The {@link ICardSystem} used with this cardlet
	 */
	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return null;
	}

	/**
	 * The label is the card context and the cardlet context on two lines. getTip() and
	 * getDescription() both return this text.
	 */
	public String getLabel() {
		StringBuilder result = new StringBuilder();
		result.append(basicGetCardContext());
		result.append("\n");
		result.append(basicGetCardletContext());
		return result.toString();
	}

	/**
	 * 
	 * @return The result
	 */
	public R getResult() {
		return result;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * Subclasses hook in through basicPerformPrepare() and basicPerform(), and prepare always runs
	 * first. Any exception, checked or runtime, is wrapped in FunctorExecutionException. The
	 * result is whatever setResult() stored, or null if nothing was stored. It is not reset
	 * between calls.
	 */
	final public R perform(IFunctorCall call) throws FunctorException {
		try {
			basicPerformPrepare();
			basicPerform();
			return getResult();
		} catch (Exception e) {
			throw new FunctorExecutionException(e);
		}
	}

	public void setCardSystem(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	public void setResult(R result) {
		this.result = result;
	}

}
