package de.obvara.tools.activity;

/**
 * What a client gets from entering an activity.
 */
public interface IActivityView {

	public IActivity<?> getActivity();

}
