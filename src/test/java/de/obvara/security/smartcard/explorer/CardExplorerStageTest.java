/*
 * Starts the card explorer through Stage on a thread of its own, with the terminals named by
 * CardSystem.PROPERTY_TERMINALS, and waits for its frame. It then reads the tree labels and runs a
 * script in the console panel, both on the Swing event thread. After that the window is disposed
 * and the stage thread must end. reset clears the property and the CardSystem after each test.
 */
package de.obvara.security.smartcard.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.rentatix.claptz.stage.main.Stage;

import de.obvara.security.smartcard.card.CardSystem;

/**
 * {@code Stage swing} opens the card explorer on the card stand-in: its tree shows the
 * card's files and the script console runs a command against the card. Needs a display.
 */
class CardExplorerStageTest {

	@AfterEach
	void reset() {
		CardSystem.set(null);
		System.clearProperty(CardSystem.PROPERTY_TERMINALS);
	}

	/**
	 * Depth-first search through nested containers, the component itself included; returns the
	 * first match of the type, or null.
	 */
	static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Adds the label of each node in pre-order to result and returns that same list.
	 */
	static List<String> labels(TreeNode node, List<String> result) {
		result.add(node.toString());
		for (int i = 0; i < node.getChildCount(); i++) {
			labels(node.getChildAt(i), result);
		}
		return result;
	}

	@Test
	void explorerShowsTheCardFilesAndRunsAScript() throws Exception {
		// Without a display the test is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		System.setProperty(CardSystem.PROPERTY_TERMINALS, "stubs.smartcard.StandInCardTerminals");
		CardSystem.set(null);
		// The join and isAlive check at the end expect Stage.run to return once the window is
		// disposed, so it runs on its own thread while the test goes on.
		Thread stage = new Thread(() -> {
			try {
				Stage.run(new String[] { "swing", CardExplorer.class.getName() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		stage.start();
		CardExplorer explorer = null;
		// Polls every 100 ms, at most 100 times (about ten seconds), through all frames until one
		// holds a CardExplorer; a later frame does not replace one already found.
		for (int i = 0; i < 100 && explorer == null; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				explorer = explorer == null ? find(frame, CardExplorer.class) : explorer;
			}
		}
		assertNotNull(explorer);
		CardExplorer shown = explorer;
		List<String> labels = new ArrayList<>();
		// One-element holder, so the lambda run on the event thread can hand the panel back.
		CardScriptPanel[] console = new CardScriptPanel[1];
		// invokeAndWait blocks until the event thread is done, so labels and console are filled
		// before the asserts read them.
		SwingUtilities.invokeAndWait(() -> {
			TreeNode root = (TreeNode) find(shown, JTree.class).getModel().getRoot();
			labels(root, labels);
			// Only direct children of the root are searched for a CardScriptPanel. If none is
			// found, console[0] stays null and the script step fails.
			for (int i = 0; i < root.getChildCount(); i++) {
				CardDetailPanel panel = ((CardExplorerNode) root.getChildAt(i)).getPanel();
				if (panel instanceof CardScriptPanel) {
					console[0] = (CardScriptPanel) panel;
				}
			}
		});
		assertTrue(labels.containsAll(List.of("MF", "NKS", "C.CH.AUT")), labels.toString());

		// the script selects the MF of the card and leaves the status word where the test sees it
		SwingUtilities.invokeAndWait(() -> {
			find(console[0], JTextArea.class)
					.setText("java.lang.System.setProperty('explorer.select', card.transmit('00A40000023F00').toHex())");
			console[0].doRun();
		});
		// 9000 is the ISO 7816 success status word, expected at the end of the hex response.
		assertTrue(System.getProperty("explorer.select").endsWith("9000"), System.getProperty("explorer.select"));

		// 5000 ms bounds the wait for the stage thread once its window is gone.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(shown).dispose());
		stage.join(5000);
		assertEquals(false, stage.isAlive());
	}
}
