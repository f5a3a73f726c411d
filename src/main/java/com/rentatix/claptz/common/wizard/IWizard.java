package com.rentatix.claptz.common.wizard;

import de.obvara.tools.component.IStartStop;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.factory.IFactorySupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsSupport;

/**
 * A wizard of the claptz host: a JFace wizard created by an {@link IWizardFactory} that collects the
 * arguments of a processor call (its args) and, when finished, gives the result args.
 */
public interface IWizard extends org.eclipse.jface.wizard.IWizard, IArgsSupport, IFactorySupport, IStartStop, INotificationSupport {

	/**
	 * The args the finished wizard produced (the collected args and the processor result).
	 */
	public IArgs getResultArgs();
}
