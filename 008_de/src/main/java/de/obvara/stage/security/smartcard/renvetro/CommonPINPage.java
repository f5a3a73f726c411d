/*
 * Shared base for pages that act on a single PIN of the connected card. Each time the page shows,
 * pageVisible creates a PIN-state application on the wizard's card connection, picks the first PIN
 * that the subclass's acceptPin accepts, reads its state and builds a message bundle. It then
 * clears the panel and lets updatePanel refill it. When Next is pressed, execute clears the error,
 * runs the subclass's executeDo as a FutureTask through a SyncDispatchingExecutor and waits for
 * the result. initializePin and resetPin pass the PIN and the connection to the processor
 * registered under the matching factory ID.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.processor.model.ProcessorTools;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.stage.security.device.smartcard.tools.CredentialInitializerFactory;
import de.obvara.stage.security.device.smartcard.tools.CredentialResetterFactory;
import de.obvara.swt.executor.SyncDispatchingExecutor;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.CompositeMessageBundle;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.IMessageBundleSupport;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;
import de.obvara.tools.swt.SWTTools;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class CommonPINPage extends CommonExecutionPage {

	private static final MessageBundle Msg = PACKAGE.Messages;
	private static final Logger Log = PACKAGE.Log;
		
	/**
	 * Created once in createControlBody; pageVisible and showMessage add to it, so
	 * createControlBody must run first.
	 */
	private Composite panel;
	
	/**
	 * pinInfo, pinState and messageBundle are refreshed by pageVisible. pinInfo stays null when no
	 * PIN is accepted or when reading the card fails before any state is known.
	 */
	private IPinInfo pinInfo;
	
	private PinState pinState;
	
	private IMessageBundle messageBundle;
	
	
	protected CommonPINPage(String pageName) {
		super(pageName);
	}

	protected abstract boolean acceptPin(IPinInfo pinInfo);
	
	@Override
	protected Control createControlBody(Composite parent) {
		panel = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout,false);
		panel.setLayout(layout);
		
		GridData ld = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(ld);

		return panel;
	}
	
	/**
	 * For a product that supplies its own bundle, the result combines the product bundle, the
	 * local bundle and the tools UI package bundle, added in that order. Any other product gets
	 * only the local bundle.
	 */
	protected IMessageBundle createMessageBundle(ICardProduct product) {
		if (product instanceof IMessageBundleSupport) {
			IMessageBundle productBundle = ((IMessageBundleSupport) product).getMessageBundle();
			CompositeMessageBundle bundle = new CompositeMessageBundle();
			bundle.addBundle(productBundle);
			bundle.addBundle(getMessageBundleLocal());
			bundle.addBundle(de.obvara.stage.security.device.smartcard.tools.ui.PACKAGE.Messages);
			return bundle;
		} else {
			return getMessageBundleLocal();
		}
	}
	
	/**
	 * future.get blocks until executeDo has finished. An ExecutionException is unwrapped to its
	 * cause when that cause is an Exception, so nextPressed sees and reports the original failure;
	 * other causes stay wrapped.
	 */
	@Override
	protected boolean execute() throws Exception {
		executeBefore();
		
		FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return executeDo();
			}
		});

		new SyncDispatchingExecutor(Executor.get()).execute(future);

		try {
			return ((Boolean) future.get()).booleanValue();
		} catch (ExecutionException e) {
			if( e.getCause() instanceof Exception ) {
				throw (Exception)e.getCause();
			} else {
				throw e;
			}
		}
	}
	
	protected void executeBefore() throws Exception{
		setErrorMessage(null);
	}
	
	protected abstract boolean executeDo() throws Exception;

	protected String getDefaultPinLabel() {
		return "PIN";
	}

	protected IMessageBundle getMessageBundle() {
		return messageBundle;
	}
	
	/**
	 * Uses the runtime class, so each subclass gets its own bundle.
	 */
	protected MessageBundle getMessageBundleLocal() {
		return  MessageBundleTools.getMessageBundle(getClass());
	}
	
	protected IPinInfo getPinInfo() {
		return pinInfo;
	}
	
	/**
	 * Returns the first accepted entry in the application's order, or null when none is accepted.
	 */
	protected IPinInfo getPinInfo(IPinStateApplication application) {
		for (IPinInfo info : application.getSupportedPinInfos()) {
			if (acceptPin(info)) {
				return info;
			}
		}
		
		return null;
	}
	
	/**
	 * Falls back to "PIN" until a PIN has been found.
	 */
	protected String getPinLabel() {
		return pinInfo == null ? getDefaultPinLabel() : pinInfo.getLabel();
	}

	protected PinState getPinState() {
		return pinState;
	}
	
	/**
	 * Passes the PIN under "pin" and the connection under "cardConnection". Any exception from
	 * perform propagates; otherwise the result is always true.
	 */
	protected boolean initializePin() throws Exception {
		IArgs args = Args.create();
		args.put("pin", pinInfo);
		args.put("cardConnection", getWizard().getCardConnection());
		ProcessorTools.perform(CredentialInitializerFactory.ID, args);
		return true;
	}
	
	@Override
	protected void pageVisible() {
		super.pageVisible();
		
		// A CardApplicationException is logged. If no PIN state has been read yet, the error is
		// shown and the page is not built; otherwise the page is still built, with pinInfo,
		// pinState and messageBundle keeping whatever values they had before.
		try {
			ICardConnection cardConnection = getWizard().getCardConnection();

			ICardProduct cardApplicationProduct = CardProductTools.getCardProduct(cardConnection);
			IPinStateApplication cardApplication = (IPinStateApplication) cardApplicationProduct.createCardApplication(cardConnection, IPinStateApplication.class);
			pinInfo = getPinInfo(cardApplication);
			pinState = cardApplication.getPinState(pinInfo);
			messageBundle = createMessageBundle(cardApplicationProduct);
			
		} catch (CardApplicationException e1) {
			Log.log(Level.WARNING, e1.getMessage(),e1 );
			if (pinState == null) {
				// without a state the page stays incomplete
				pinInfo = null;
				setErrorMessage(e1.getMessage());
				return;
			}
		}
		
		// Title and description are rebuilt here because the label depends on the PIN that was
		// just read.
		setTitle(getString("CommonPINPage.title", getPinLabel())); //$NON-NLS-1$
		setDescription(getString("CommonPINPage.description", getPinLabel())); //$NON-NLS-1$
		
		// Old children are disposed first, so each showing rebuilds the panel instead of appending
		// to it.
		Control[] children = panel.getChildren();
		for(Control child : children) {
			child.dispose();
		}
		
		updatePanel(panel);
		panel.layout();
	}
	
	/**
	 * Uses the same arguments as initializePin but sends them to the resetter factory's processor;
	 * returns true unless perform throws.
	 */
	protected boolean resetPin() throws Exception {
		IArgs args = Args.create();
		args.put("pin", pinInfo);
		args.put("cardConnection", getWizard().getCardConnection());
		ProcessorTools.perform(CredentialResetterFactory.ID, args);
		return true;
	}
	
	protected void showMessage(String message) {
		Label instruction = new Label(panel, SWT.WRAP);
		instruction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		instruction.setText(message);
	}

	/**
	 * Lays out a small icon to the left of a wrapping message; the icon is looked up by name
	 * relative to this class.
	 */
	protected void showMessage(String message, String iconName) {
		Composite composite = new Composite(panel, SWT.NONE);
		GridLayout layout = new GridLayout(2, false); 
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Label imageLabel = new Label(composite, SWT.NONE);
		Image image = SWTTools.getImage(iconName, CommonPINPage.class,
				CommonPINPage.class.getClassLoader(), EnumIconSize.SMALL,
				imageLabel.getDisplay(), false);
		imageLabel.setImage(image);

		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	protected abstract void updatePanel(Composite panel);
	
}
