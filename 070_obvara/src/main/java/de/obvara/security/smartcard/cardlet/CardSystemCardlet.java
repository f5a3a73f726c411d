/*
 * Base for cardlets run on a card system: perform drives a fixed sequence of basicPerformPrepare,
 * basicPerform and getResult, and each hook does nothing or returns null by default, so subclasses
 * override only what they need. Presentation text comes from two overridable context hooks joined
 * by a newline, and the tip and description reuse that label.
 */
package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.logging.Logger;

/**
 * An ICardlet ("card applet") for an ICardlotSystem. It doesn't really matter
 * whether these applications actually "are" applets (=swing ui) or other
 * invokable services.
 * 
 * 
 */
public abstract class CardSystemCardlet<T> implements IPresentationSupport,
		IFunctor<T> {

	private Logger log;

	private ICardSystem cardSystem;

	public CardSystemCardlet() {
		super();
	}

	public CardSystemCardlet(ICardSystem cardSystem) {
		this.cardSystem = cardSystem;
	}

	protected Object basicGetCardContext() {
		return "card system test";
	}

	protected Object basicGetCardletContext() {
		return getClass().getName();
	}

	protected void basicPerform() throws Exception {
		// do nothing
	}

	protected void basicPerformPrepare() throws Exception {
		// do nothing
	}

	/**
	 * @return The cardlotSystem this cardlet is executed on.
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
	 * With the defaults the label reads "card system test", then the class name on a second line;
	 * subclasses change the first line through basicGetCardContext.
	 */
	public String getLabel() {
		StringBuilder builder = new StringBuilder();
		builder.append(basicGetCardContext());
		builder.append("\n");
		builder.append(basicGetCardletContext());
		return builder.toString();
	}

	public T getResult() {
		return null;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * Being final, the prepare, perform, result order cannot be changed by subclasses; any
	 * exception from the hooks is wrapped in FunctorInvocationException.
	 */
	public final T perform(IFunctorCall call) throws FunctorInvocationException {
		try {
			basicPerformPrepare();
			basicPerform();
			return getResult();
		} catch (Exception e) {
			throw new FunctorInvocationException(e);
		}
	}

	public void setCardSystem(ICardSystem value) {
		this.cardSystem = value;
	}
}
