package de.obvara.tools.zones;

import de.obvara.tools.blocks.IScope;

import java.util.function.Consumer;

/**
 * Name and hooks of a zone to fork. Each enter gets a fresh activation scope that the enter hook
 * may fill and that the matching leave hook receives again.
 */
public class ZoneSpec {

	public static ZoneSpec with(String name) {
		ZoneSpec spec = new ZoneSpec();
		spec.setName(name);
		return spec;
	}

	private String name;

	private Consumer<IScope> onEnter;

	private Consumer<IScope> onLeave;

	public ZoneSpec() {
	}

	public String getName() {
		return name;
	}

	public Consumer<IScope> getOnEnter() {
		return onEnter;
	}

	public Consumer<IScope> getOnLeave() {
		return onLeave;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnEnter(Consumer<IScope> onEnter) {
		this.onEnter = onEnter;
	}

	public void setOnLeave(Consumer<IScope> onLeave) {
		this.onLeave = onLeave;
	}

}
