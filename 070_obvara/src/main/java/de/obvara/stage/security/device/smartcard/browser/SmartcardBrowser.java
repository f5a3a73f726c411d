/*
 * Shows the smartcard device provider as a tree, with a popup menu and a single registered action.
 * basicStart sets the root provider and registers the action, createComponent builds the widgets,
 * and updateView sets a node wrapping the root as the viewer input. The content provider calls arm
 * on the input and on every node it hands to the viewer, which attaches one shared
 * attribute-change listener; that listener refreshes the matching part of the tree. The armed set
 * records every node that holds the listener, so disarm can detach all of them when the input
 * changes.
 */
package de.obvara.stage.security.device.smartcard.browser;

import com.rentatix.application.processor.IndependentViewer;
import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.processor.IProcessorFactory;
import com.rentatix.claptz.common.ui.IComponent;
import com.rentatix.claptz.common.ui.Toolkit;
import com.rentatix.claptz.common.ui.swt.SWTComponent;
import com.rentatix.claptz.common.widget.IWidgetDefinition;
import com.rentatix.claptz.common.widget.WidgetDefinitionRegistry;
import com.rentatix.claptz.common.widget.WidgetTools;
import com.rentatix.claptz.tools.ui.swt.IMenuCustomizer;
import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.device.tree.DeviceNode;
import de.obvara.security.device.tree.DeviceProviderNode;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.tools.action.Action;
import de.obvara.tools.action.IActionRegistry;
import de.obvara.tools.action.StandardActionRegistry;
import de.obvara.tools.enumeration.common.EnumIconSize;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.PresentationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.tree.CommonNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SmartcardBrowser extends IndependentViewer implements
		IMenuCustomizer {

	/**
	 * Forwards enablement and execution to the enclosing browser using the action id, so every
	 * action of this viewer is decided in isEnabledAction and performAction.
	 */
	public class EditorAction extends Action {

		public EditorAction(String id, Object owner) {
			super(id, owner);
		}

		@Override
		public boolean isEnabled(IFunctorCall call) {
			return isEnabledAction(getId(), call);
		}

		@Override
		public Object perform() {
			return performAction(getId());
		}
	}

	public static final String ICON_NAME = "icons/search"; //$NON-NLS-1$

	private static final MessageBundle Msg = PACKAGE.Messages;

	private IActionRegistry actionRegistry = new StandardActionRegistry();

	/**
	 * Holds the notification sources that currently carry listenerTreeNode; arm checks it so a
	 * node reached again through getChildren is not registered twice.
	 */
	private final Set armed = new HashSet();
	private PresentationLabelProvider labelProvider;

	/**
	 * The refresh is posted through Toolkit.invokeUpdate instead of running inside handleEvent,
	 * and the runnable checks the tree again because it may be disposed by the time it runs.
	 */
	private final INotificationListener listenerTreeNode = new INotificationListener() {
		@Override
		public void handleEvent(final Event event) {
			Toolkit
					.get()
					.invokeUpdate(
							new Runnable() {
								@Override
								public void run() {
									if (treeControl == null
											|| treeControl.isDisposed()) {
										return;
									}
									Object source = event.getSource();
									// An event whose source is the root provider refreshes the
									// whole tree; any other source refreshes only that element and
									// its subtree.
									if (source == getRoot()) {
										treeViewer.refresh();
									} else {
										treeViewer.refresh(source);
									}
								}
							});
		}
	};

	private IDeviceProvider root;

	private final ITreeContentProvider treeContentProvider = new ITreeContentProvider() {
		public void dispose() {
		}

		// Arms each child as the viewer asks for it, so listeners are attached only to nodes the
		// viewer has actually fetched; null children are passed back unchanged.
		public Object[] getChildren(Object parentElement) {
			CommonNode commonNode = ((CommonNode) parentElement);
			Object[] children = commonNode.getChildren();
			if (children != null) {
				for (Object child : children) {
					arm((CommonNode) child);
				}
			}
			return children;
		}

		public Object[] getElements(Object inputElement) {
			Object[] children = ((CommonNode) inputElement).getChildren();
			for (Object child : children) {
				arm((CommonNode) child);
			}
			return children;
		}

		public Object getParent(Object element) {
			return ((CommonNode) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((CommonNode) element).hasChildren();
		}

		// The old input is disarmed first, removing every listener in armed, and only then is the
		// new input armed, so listeners never pile up across inputs.
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (oldInput != null) {
				disarm();
			}
			if (newInput != null) {
				arm((INotificationSupport) newInput);
			}
		}
	};

	protected Tree treeControl;
	protected TreeViewer treeViewer;
	protected TreeViewerColumn treeViewerColumn;

	public SmartcardBrowser(IProcessorFactory factory) {
		super(factory);
	}

	/**
	 * Does nothing until the viewer is started, and a source already in armed is skipped, so each
	 * source receives the listener at most once.
	 */
	protected void arm(INotificationSupport notificationSupport) {
		if (!isStarted()) {
			return;
		}
		if (!armed.contains(notificationSupport)) {
			armed.add(notificationSupport);
			notificationSupport.addNotificationListener(
					AttributeChangedEvent.ID, listenerTreeNode);
		}
	}

	/**
	 * Sets the root that updateView wraps as the tree input, then declares the actions into the
	 * current registry, which is the StandardActionRegistry unless it has been replaced.
	 */
	@Override
	protected void basicStart() throws Exception {
		super.basicStart();
		root = SmartcardDeviceProvider.PROVIDER;
		declareActions(getActionRegistry());
	}

	/**
	 * Creates the label provider before the tree, because createTreeControl passes it to the
	 * column, and ends by calling updateView to fill the tree.
	 */
	public void createComponent(IComponent parentComponent) {
		Composite viewerShell = (Composite) parentComponent.getImpl();
		labelProvider = new PresentationLabelProvider(viewerShell.getDisplay());
		labelProvider.setIconSize(EnumIconSize.MEDIUM);

		// we need a hierarchy of containers to exclude the complete treeControl
		// from layouting on change of visibility
		Composite composite = new Composite(viewerShell, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		setComponent(new SWTComponent(composite));

		createTreeControl(composite);
		updateView();

	}

	private void createTreeControl(Composite parent) {
		// SWT.MULTI allows several rows to be selected, but getSelection and the action use only
		// the first selected element.
		treeControl = new Tree(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		treeControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		treeControl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// clear selection on empty space clicks
				TreeItem item = treeControl
						.getItem(new Point(event.x, event.y));
				if (item == null) {
					treeViewer.setSelection(null);
				}
			}
		});

		treeViewer = new TreeViewer(treeControl);
		treeViewerColumn = new TreeViewerColumn(treeViewer, SWT.NONE);

		// Sets the single column to the tree's full width on every resize, so labels are not cut
		// off at a fixed column width.
		treeControl.addListener(SWT.Resize, new Listener() {
			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				treeViewerColumn.getColumn().setWidth(
						treeControl.getBounds().width);
			}
		});

		treeViewerColumn
				.setLabelProvider(new TreeColumnViewerLabelProvider(
						labelProvider));
		treeViewer.setContentProvider(treeContentProvider);
		treeViewer.setColumnProperties(new String[] { "label" }); //$NON-NLS-1$

		// The popup menu is built each time it opens, calling customizeMenu on this browser.
		SWTStageTools.createDynamicPopupMenu(treeControl, this);
	}

	/**
	 * Builds menu items from the widget definition registered under this id; if no definition is
	 * registered, the menu is left as it was passed in.
	 */
	public void customizeMenu(Menu menu) {
		IWidgetDefinition def = WidgetDefinitionRegistry.get()
				.getWidgetDefinition(
						"de.obvara.widget.security.device.smartcard.browser"); //$NON-NLS-1$
		if (def != null) {
			WidgetTools.build(null, menu, def, null);
		}
	}

	/**
	 * Stores the given registry so getActionRegistry returns the one that holds the action, then
	 * registers the single action under the id "featurelist".
	 */
	public void declareActions(IActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
		EditorAction action = new EditorAction("featurelist", this); //$NON-NLS-1$
		action.setLabel(Msg.getString("SmartcardBrowser.LabelFeaturelist")); //$NON-NLS-1$
		actionRegistry.registerAction(action);
	}

	protected void disarm() {
		// The set is copied and cleared before the loop because disarm(single) removes entries
		// from armed, and removing them while iterating over armed itself would throw
		// ConcurrentModificationException.
		List list = new ArrayList(armed);
		armed.clear();
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			INotificationSupport notificationSupport = (INotificationSupport) iterator
					.next();
			disarm(notificationSupport);
		}
	}

	protected void disarm(INotificationSupport notificationSupport) {
		notificationSupport.removeNotificationListener(
				AttributeChangedEvent.ID, listenerTreeNode);
		armed.remove(notificationSupport);
	}

	public IActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	public String getIconName() {
		return ICON_NAME;
	}

	public String getLabel() {
		return Msg.getString("SmartcardBrowser.label"); //$NON-NLS-1$
	}

	public ILayoutInfo getLayoutInfo() {
		ILayoutInfo layoutInfo = new TileLayoutInfo("WSW"); //$NON-NLS-1$
		return layoutInfo;
	}

	public IDeviceProvider getRoot() {
		return root;
	}

	/**
	 * Returns null before the tree exists or when nothing is selected, and otherwise the first
	 * selected element only.
	 */
	protected Object getSelection() {
		if (treeViewer == null) {
			return null;
		}
		return ((IStructuredSelection) treeViewer.getSelection())
				.getFirstElement();
	}

	/**
	 * Every action is reported as enabled, whatever the name or call.
	 */
	public boolean isEnabledAction(String name, IFunctorCall call) {
		return true;
	}

	/**
	 * Only "featurelist" does any work. It requires a DeviceNode selection, takes the card from
	 * that device's terminal, and opens a shared connection; a non-device selection or a missing
	 * card ends early. Every path returns null.
	 */
	public Object performAction(String name) {
		if ("featurelist".equals(name)) { //$NON-NLS-1$
			Object element = getSelection();
			if (!(element instanceof DeviceNode)) {
				return null;
			}
			SmartcardDevice smartcardDevice = (SmartcardDevice) ((DeviceNode) element).getObject();
			ICard card = smartcardDevice.getCardTerminal().getCard();
			if (card == null) {
				return null;
			}
			try {
				// Waits at most 200 milliseconds for the connection result. A timeout or
				// connection failure lands in the catch below, where it is printed and not
				// rethrown.
				de.obvara.security.smartcard.card.CardTools.connectShared(card, null).get(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns early until the tree is created. Otherwise it makes the tree visible, brings it back
	 * into the layout and sets the input, which triggers inputChanged and so arms the new input.
	 */
	protected void updateView() {
		if (treeControl == null || treeControl.isDisposed()) {
			return;
		}
		treeControl.setVisible(true);
		((GridData) treeControl.getLayoutData()).exclude = false;
		treeControl.getParent().layout(true);
		// Wraps the root provider in a tree node built by DeviceProviderNode.FACTORY, with no
		// parent node.
		treeViewer.setInput(CommonNode.getNode(null, DeviceProviderNode.FACTORY,
				getRoot()));
	}

}
