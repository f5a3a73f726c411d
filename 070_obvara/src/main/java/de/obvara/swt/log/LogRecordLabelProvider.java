package de.obvara.swt.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider for {@link LogRecord} objects.
 *
 */
public class LogRecordLabelProvider extends BaseLabelProvider implements ILabelProvider {

	/**
	 * Never null: the constructor and setFormatter both fall back to a SimpleFormatter.
	 */
	private Formatter formatter;

	public LogRecordLabelProvider() {
		super();
		formatter = new SimpleFormatter();
	}

	public Formatter getFormatter() {
		return formatter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// Elements must be LogRecord instances; any other element throws ClassCastException.
		LogRecord rec = (LogRecord) element;
		return formatter.format(rec);
	}

	/**
	 * Sets the formatter; <code>null</code> falls back to a
	 * {@link SimpleFormatter}.
	 */
	public void setFormatter(Formatter formatter) {
		if (formatter == null) {
			this.formatter = new SimpleFormatter();
		} else {
			this.formatter = formatter;
		}
	}
}
