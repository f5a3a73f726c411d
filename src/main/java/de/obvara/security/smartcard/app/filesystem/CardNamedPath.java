package de.obvara.security.smartcard.app.filesystem;

/**
 * A file below a named DF: the DF is selected by name, then the path of file ids relative to
 * it.
 */
public class CardNamedPath extends CardFileSelector {

	private final CardFileName name;

	private final CardFilePath path;

	public CardNamedPath(CardFileName name, CardFilePath path) {
		super();
		this.name = name;
		this.path = path == null ? new CardFilePath() : path;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardNamedPath)) {
			return false;
		}
		CardNamedPath other = (CardNamedPath) obj;
		return name.equals(other.name) && path.equals(other.path);
	}

	@Override
	public CardFileId getFileId() {
		return path.size() == 0 ? null : path.getFileId();
	}

	@Override
	public CardFileName getFileName() {
		return name;
	}

	/**
	 * The path relative to the named DF.
	 */
	@Override
	public CardFilePath getFilePath() {
		return path;
	}

	@Override
	public CardFileSelector getParent() {
		if (path.size() <= 1) {
			return name;
		}
		return new CardNamedPath(name, path.getParent());
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + path.hashCode();
	}

	@Override
	public boolean isAbsolute() {
		return true;
	}

	@Override
	public CardFileSelector resolve(CardFileSelector other) {
		if (other == null) {
			return null;
		}
		if (other.isAbsolute()) {
			return other;
		}
		return new CardNamedPath(name, path.append(other.getFilePath()));
	}

	@Override
	public String toString() {
		return name + "/" + path;
	}

}
