/*
 * Ordered collection of info entries with an optional title and two display labels. Entries keep
 * insertion order and duplicates. getInfos returns a copy, while iterator walks the live list.
 * Each label falls back to a bundle text on first read and is then cached until set again.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.validation.IInfo;
import de.obvara.security.validation.IInfoSet;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InfoSet implements IInfoSet {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private String title;

	private List<IInfo> infos = new ArrayList<IInfo>();

	private String titleLabel;

	private String textLabel;

	public InfoSet() {
	}

	public InfoSet(String title) {
		this.title = title;
	}

	public List<IInfo> getInfos() {
		// Returns a new list on each call, so callers can change it without affecting the set. The
		// entries themselves are shared.
		return new ArrayList<IInfo>(infos);
	}

	public void addInfo(IInfo info) {
		infos.add(info);
	}

	public String getTitle() {
		// A null title reads as empty text.
		if (title == null)
			return "";
		return title;
	}

	public void setTitle(String titleString) {
		this.title = titleString;
	}

	public Iterator<IInfo> iterator() {
		// Iterates the live list, so adding entries while iterating can throw
		// ConcurrentModificationException.
		return infos.iterator();
	}

	public int size() {
		return infos.size();
	}

	public String getTextLabel() {
		// Setting the label back to null makes the next read load the bundle text again.
		if (textLabel == null) {
			textLabel = Msg.getString("InfoSet.TextLabel"); //$NON-NLS-1$
		}
		return textLabel;
	}

	public void setTextLabel(String textLabel) {
		this.textLabel = textLabel;
	}

	public String getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = Msg.getString("InfoSet.TitleLabel"); //$NON-NLS-1$
		}
		return titleLabel;
	}

	public void setTitleLabel(String titleLabel) {
		this.titleLabel = titleLabel;
	}

	public void addInfos(IInfoSet infos) {
		// A null set adds nothing. Otherwise, entries are appended in the source's iteration
		// order.
		if (infos == null)
			return;
		for (IInfo info : infos) {
			addInfo(info);
		}
	}

}
