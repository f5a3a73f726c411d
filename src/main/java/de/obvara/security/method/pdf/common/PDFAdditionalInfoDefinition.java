package de.obvara.security.method.pdf.common;

import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;

import java.util.Iterator;
import java.util.List;

/**
 * The additional information of a PDF signature: the entries Name, Reason, ContactInfo and
 * Location of the signature dictionary.
 */
public class PDFAdditionalInfoDefinition implements IAdditionalInfoDefinition {

	/**
	 * An info identified by its name (the key in the signature dictionary).
	 */
	public static class Info implements IAdditionalInfo {

		private final String name;

		public Info(String name) {
			super();
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final PDFAdditionalInfoDefinition INSTANCE = new PDFAdditionalInfoDefinition();

	public final IAdditionalInfo name = new Info("Name"); //$NON-NLS-1$

	public final IAdditionalInfo reason = new Info("Reason"); //$NON-NLS-1$

	public final IAdditionalInfo contactInfo = new Info("ContactInfo"); //$NON-NLS-1$

	public final IAdditionalInfo location = new Info("Location"); //$NON-NLS-1$

	private final List<IAdditionalInfo> infos = List.of(name, reason, contactInfo, location);

	protected PDFAdditionalInfoDefinition() {
		super();
	}

	@Override
	public boolean isEmpty() {
		return infos.isEmpty();
	}

	@Override
	public Iterator<IAdditionalInfo> iterator() {
		return infos.iterator();
	}

	/**
	 * The info of the name, or <code>null</code>.
	 */
	public IAdditionalInfo lookup(String infoName) {
		for (IAdditionalInfo info : infos) {
			if (info.getName().equals(infoName)) {
				return info;
			}
		}
		return null;
	}
}
