/*
 * Declares a titled, ordered collection of infos that is filled one at a time or merged from
 * another set.
 */
package de.obvara.security.validation;

import java.util.List;

/**
 * An ordered, titled set of {@link IInfo}s.
 */
public interface IInfoSet extends Iterable<IInfo> {

	public void addInfo(IInfo info);

	public void addInfos(IInfoSet infos);

	public List<IInfo> getInfos();

	public String getTextLabel();

	public String getTitle();

	public String getTitleLabel();

	public int size();

}
