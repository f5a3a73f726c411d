/*
 * Base wizard for the smartcard credential tools. It keeps the chosen card and PIN entry in its
 * argument map under the keys "card" and "pin", which pages and processors share. It treats a
 * CardApplicationException as an error it can handle itself.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.functor.IArgs;

public abstract class AbstractCredentialWizard extends CommonWizard {

	public AbstractCredentialWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// we want both fw and bw navigation
		setForcePreviousAndNextButtons(true);
	}

	@Override
	protected boolean basicCanHandleLocal(Exception e) {
		// A card application failure is handled by this wizard itself; any other exception is
		// decided by the superclass.
		if (e instanceof CardApplicationException) {
			return true;
		}
		return super.basicCanHandleLocal(e);
	}

	public ICard getCard() {
		// Returns null if the key is absent or holds an object of another type.
		Object o = getArgs().get("card");
		if (o instanceof ICard) {
			return (ICard) o;
		}
		return null;
	}

	public IPinInfo getPinInfo() {
		// Returns null if the key is absent or holds an object of another type, so a missing value
		// and a wrong value look the same to callers.
		Object o = getArgs().get("pin");
		if (o instanceof IPinInfo) {
			return (IPinInfo) o;
		}
		return null;
	}

	public void setCard(ICard card) {
		getArgs().put("card", card);
	}

	public void setPinInfo(IPinInfo pinInfo) {
		getArgs().put("pin", pinInfo);
	}

}
