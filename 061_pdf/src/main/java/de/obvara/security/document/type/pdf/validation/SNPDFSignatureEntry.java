/*
 * A validation state node for a PDF signature that turns its validation state into display values:
 * change icon, change text, change messages, permission text and a display name. Most values come
 * from the first digest state of the signature state, reached through getDigestState. When that
 * state is missing, the change level counts as -1 and the permission counts as Undefined.
 * getPermissions treats default permissions the same as having no permission, and that choice
 * selects the Default texts in getChangeText.
 */
package de.obvara.security.document.type.pdf.validation;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.MDPPermission;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.method.pdf.validation.PDFSignatureContainerEntryValidator;
import de.obvara.security.validation.IDocumentChange;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.SNSignatureEntry;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SNPDFSignatureEntry extends SNSignatureEntry {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNPDFSignatureEntry(IValidationState contextState) {
		super(contextState);
	}

	public SNPDFSignatureEntry(String name, IValidationState contextState) {
		super(name, contextState);
	}

	/**
	 * @return The change icon of the subnode, if any.
	 */
	public String getChangeIcon() {
		String icon = null;
		IVSDigest digestState = getDigestState();
		// A missing digest state maps to level -1 so the switch handles it as undefined. Any level
		// outside -1, 0 to 5 and 99 matches no case, and the method returns null.
		int changeLevel = digestState == null ? -1 : digestState.getChangeLevel();
		switch (changeLevel) {
		case -1: // undefined
			icon = "unknown"; //$NON-NLS-1$
			break;
		case 0: // unchanged
			icon = "ok"; //$NON-NLS-1$
			break;
		case 1: // permitted changes
		case 2:
		case 3:
		case 4:
		case 5:
			icon = "info"; //$NON-NLS-1$
			break;
		case 99: // changed
			// A change beyond the permitted ones shows the unknown icon rather than error when no
			// explicit permission is known. For example, level 99 with default permissions gives
			// unknown.
			if (getPermissions() == MDPPermission.Undefined) {
				icon = "unknown";
			} else {
				icon = "error"; //$NON-NLS-1$
			}
			break;
		}
		return icon;
	}

	/**
	 * @return The change messages of the subnode, if any.
	 */
	public List<IValidationMessage> getChangeMessages() {
		List<IDocumentChange> changes = getChanges();
		// Null is passed through from getChanges. Otherwise there is one message per change, in
		// the same order, so an empty change list gives an empty list.
		if (changes == null) {
			return null;
		}
		List<IValidationMessage> messages = new ArrayList<IValidationMessage>();
		for (IDocumentChange change : changes) {
			messages.add(change.getDescription());
		}
		return messages;
	}

	/**
	 * @return The subsequent changes of the subnode, if any.
	 */
	public List<IDocumentChange> getChanges() {
		IVSDigest digestState = getDigestState();
		if (digestState == null) {
			return null;
		}
		return digestState.getSubsequentChanges();
	}

	/**
	 * @return The change text of the subnode, if any.
	 */
	public String getChangeText() {
		String text = null;
		IVSDigest digestState = getDigestState();
		// Uses the same level mapping as getChangeIcon. Levels outside the handled cases leave the
		// text null.
		int changeLevel = digestState == null ? -1 : digestState.getChangeLevel();
		switch (changeLevel) {
		case -1: // undefined
			text = Msg
					.getString("SNPDFSignatureEntry.ChangeTextUndefined"); //$NON-NLS-1$
			break;
		case 0: // unchanged
			text = Msg
					.getString("SNPDFSignatureEntry.ChangeTextUnchanged"); //$NON-NLS-1$
			break;
		case 1: // permitted changes
		case 2:
		case 3:
		case 4:
		case 5:
			// The Default text variant is chosen when getPermissions yields Undefined. That covers
			// a missing digest state, default permissions and a missing permission attribute.
			if (getPermissions() == MDPPermission.Undefined) {
				text = Msg
						.getString("SNPDFSignatureEntry.ChangeTextPermittedDefault"); //$NON-NLS-1$
			} else {
				text = Msg
						.getString("SNPDFSignatureEntry.ChangeTextPermitted"); //$NON-NLS-1$

			}
			break;
		case 99: // changed
			if (getPermissions() == MDPPermission.Undefined) {
				text = Msg
						.getString("SNPDFSignatureEntry.ChangeTextChangedDefault"); //$NON-NLS-1$
			} else {
				text = Msg
						.getString("SNPDFSignatureEntry.ChangeTextChanged"); //$NON-NLS-1$
			}
			break;
		}
		return text;
	}

	@Override
	protected String getDefaultName() {
		String result = super.getDefaultName();
		// The state's entry is cast to PDFSignatureEntry, so this node expects a PDF signature
		// state. The invisible suffix is considered only when the signature has an AcroForm field.
		PDFSignatureEntry entry = (PDFSignatureEntry) getState().getEntry();
		if (entry != null && entry.getPDSignature() != null
				&& entry.getPDSignature().getAcroFormField() != null) {
			PDAcroFormField sigfield = entry.getPDSignature()
					.getAcroFormField();
			boolean visible = false;
			// a signature is visible if any of its annotations has an extent
			for (Iterator iterator = sigfield.getAnnotations().iterator(); iterator
					.hasNext();) {
				PDAnnotation anno = (PDAnnotation) iterator.next();
				CDSRectangle rect = anno.getRectangle();
				// A rectangle has an extent if its width or its height is non-zero. For example,
				// (10,10)-(10,10) gives 0 and 0 and stays invisible, while (10,10)-(50,10) is
				// visible.
				if ((rect.getLowerLeftX() - rect.getUpperRightX()) != 0
						|| (rect.getLowerLeftY() - rect.getUpperRightY()) != 0) {
					visible = true;
				}
			}
			// Appends a space and the localized invisible marker to the base name when no
			// annotation has an extent, which includes a field with no annotations.
			if (!visible) {
				result = result
						+ " " // $NON-NLS-1$
						+ Msg
								.getString(
										"SNPDFSignatureEntry.Invisible"); //$NON-NLS-1$
			}
			return result;

		} else {
			return result;
		}
	}

	protected IVSDigest getDigestState() {
		// Only the first digest state is used. The result is null when there is no signature state
		// or when it has no digest states.
		IVSSignature sigState = getState().getSignatureState();
		if (sigState == null) {
			return null;
		}
		if (sigState.getDigestStates().isEmpty()) {
			return null;
		} else {
			return (IVSDigest) sigState.getDigestStates().get(0);
		}
	}

	@Override
	protected String getIconValid() {
		if (getDigestState() != null && getDigestState().getChangeLevel() >= 1) {
			return super.getIconValid();
		} else {
			return super.getIconValid();
		}
	}

	protected MDPPermission getPermissions() {
		IVSDigest digestState = getDigestState();
		if (digestState == null) {
			return MDPPermission.Undefined;
		}
		// An absent or true default-permissions flag means no explicit permission applies, so
		// Undefined is returned before the permission attribute is read. A missing permission
		// attribute also maps to Undefined, so this method never returns null.
		Boolean defaultPermissions = (Boolean) digestState
				.getAttribute(PDFSignatureContainerEntryValidator.STATEATTR_DEFAULTPERMISSIONS);
		if (defaultPermissions == null || defaultPermissions == true) {
			return MDPPermission.Undefined;
		}
		MDPPermission permission = (MDPPermission) digestState
				.getAttribute(PDFSignatureContainerEntryValidator.STATEATTR_PERMISSION);
		if (permission == null) {
			permission = MDPPermission.Undefined;
		}
		return permission;
	}

	/**
	 * @return The permission text of the signature, if any.
	 */
	public String getPermissionsText() {
		String text = null;
		MDPPermission permissions = getPermissions();
		// Only the three explicit permission levels yield a text. Undefined and any other value
		// reach the default branch and leave the result null.
		switch (permissions) {
		case NoChanges:
			text = Msg
					.getString("SNPDFSignatureEntry.PermissionsText_1"); //$NON-NLS-1$
			break;
		case FillAndSign:
			text = Msg
					.getString("SNPDFSignatureEntry.PermissionsText_2"); //$NON-NLS-1$
			break;
		case FillSignAndAnnotate:
			text = Msg
					.getString("SNPDFSignatureEntry.PermissionsText_3"); //$NON-NLS-1$
			break;
		default:
			break;
		}
		return text;
	}

	protected PDFSignatureContainer getSignatureContainer() {
		// Asks PDFSignatureContainer for a container bound to the entry's document on each call.
		// The result is null when the state has no entry.
		PDFSignatureEntry entry = (PDFSignatureEntry) getState().getEntry();
		if (entry == null) {
			return null;
		}
		PDDocument doc = entry.getDoc();
		return PDFSignatureContainer
				.createSignatureContainer(doc);
	}
}
