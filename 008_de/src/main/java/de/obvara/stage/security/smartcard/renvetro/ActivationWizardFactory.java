/*
 * Factory hook that builds an ActivationWizard from the given arguments and passes itself as the
 * wizard's factory.
 */
package de.obvara.stage.security.smartcard.renvetro;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class ActivationWizardFactory extends CommonWizardFactory<ActivationWizard> {

	@Override
	protected ActivationWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new ActivationWizard(this, args);
	}
}
