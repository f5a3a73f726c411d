package de.obvara.cloudsuite.gears.demo.auth;

/**
 * The base of the authentication modules of the demo: id, label and icon shown on the login
 * page.
 */
public abstract class CommonAuthModule implements IAuthModule {

	private String id;

	private String label;

	private String icon;

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public String getId() {
		return id == null ? getClass().getSimpleName() : id;
	}

	@Override
	public String getLabel() {
		return label == null ? getId() : label;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
