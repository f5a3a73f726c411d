package de.obvara.graphic;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel that shows an image at its size; {@link #create(Image)} shows it in a window of its own
 * (for looking at rendered results).
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows the image in a new window and returns its panel; without a display only the panel is
	 * made.
	 */
	static public ImagePanel create(Image image) {
		final ImagePanel panel = new ImagePanel(image);
		if (!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JFrame frame = new JFrame("Image"); //$NON-NLS-1$
					frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					frame.getContentPane().add(panel);
					frame.pack();
					frame.setVisible(true);
				}
			});
		}
		return panel;
	}

	private final transient Image image;

	public ImagePanel(Image image) {
		this.image = image;
		if (image != null) {
			setPreferredSize(new Dimension(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null))));
		}
	}

	public Image getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, this);
		}
	}
}
