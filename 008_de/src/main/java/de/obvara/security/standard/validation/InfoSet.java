/*
 * Collects IInfo entries in insertion order under a title. Its text and title labels default to
 * localized bundle strings until they are set explicitly.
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

	private List<IInfo> infos;

	private String textLabel;

	private String title;

	private String titleLabel;

	public InfoSet() {
		super();
		this.infos = new ArrayList<IInfo>();
	}

	public InfoSet(String title) {
		this();
		this.title = title;
	}

	public void addInfo(IInfo info) {
		infos.add(info);
	}

	public void addInfos(IInfoSet infoSet) {
		if (infoSet == null) {
			return;
		}
		// Entries are appended one by one after any already present, and a null set adds nothing.
		for (IInfo info : infoSet) {
			addInfo(info);
		}
	}

	@Override
	public List<IInfo> getInfos() {
		// Returns a copy of the list, so callers cannot change the set through it; iterator, in
		// contrast, runs over the internal list.
		return new ArrayList<IInfo>(infos);
	}

	@Override
	public String getTextLabel() {
		// The default label is loaded on first use and cached in the field, so a later
		// setTextLabel(null) brings the bundle default back.
		if (textLabel == null) {
			textLabel = Msg.getString("InfoSet.TextLabel"); //$NON-NLS-1$
		}
		return textLabel;
	}

	@Override
	public String getTitle() {
		if (title == null) {
			return ""; //$NON-NLS-1$
		}
		return title;
	}

	@Override
	public String getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = Msg.getString("InfoSet.TitleLabel"); //$NON-NLS-1$
		}
		return titleLabel;
	}

	@Override
	public Iterator<IInfo> iterator() {
		return infos.iterator();
	}

	public void setTextLabel(String textLabel) {
		this.textLabel = textLabel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleLabel(String titleLabel) {
		this.titleLabel = titleLabel;
	}

	@Override
	public int size() {
		return infos.size();
	}
}
