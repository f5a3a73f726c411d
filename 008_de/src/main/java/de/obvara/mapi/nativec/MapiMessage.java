/*
 * Describes the native MAPI message struct that Mapi.sendMail passes to the mail client. The
 * static block declares members in order, which fixes their layout, and keeps a StructMember
 * handle for each accessed member. Recipients and files are references to arrays whose lengths
 * live in separate count members. setRecips and setFiles write pointer and count together, and
 * getRecips and getFiles resize the returned array view to the count, so the two stay in step.
 */
package de.obvara.mapi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeArray;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeString;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.StructMember;

public class MapiMessage extends NativeStaticStruct {

	private static final StructMember FlFlags;

	private static final StructMember LpFiles;

	private static final StructMember LpOriginator;

	private static final StructMember LpRecips;

	private static final StructMember LpszConversationID;

	private static final StructMember LpszDateReceived;

	private static final StructMember LpszMessageType;

	private static final StructMember LpszNoteText;

	private static final StructMember LpszSubject;

	private static final StructMember NFileCount;

	private static final StructMember NRecipCount;

	public static final MetaClass META = new MetaClass(MapiMessage.class);

	static {
		// Only the reserved member keeps no handle; it holds its slot so the later offsets match.
		META.declare("ulReserved", NativeInt.META); // unsigned long //$NON-NLS-1$
		LpszSubject = META.declare("lpszSubject", NativeString.META.Ref()); // LPTSTR //$NON-NLS-1$
		LpszNoteText = META.declare("lpszNoteText", NativeString.META.Ref()); // LPTSTR //$NON-NLS-1$
		LpszMessageType = META.declare("lpszMessageType", NativeString.META.Ref()); // LPTSTR //$NON-NLS-1$
		LpszDateReceived = META.declare("lpszDateReceived",
				NativeString.META.Ref()); // LPTSTR //$NON-NLS-1$
		LpszConversationID = META.declare("lpszConversationID",
				NativeString.META.Ref()); // LPTSTR //$NON-NLS-1$
		FlFlags = META.declare("flFlags", NativeInt.META); // FLAGS //$NON-NLS-1$
		LpOriginator = META.declare("lpOriginator", MapiRecipDesc.META.Ref()); // lpMapiRecipDesc
																				// //$NON-NLS-1$
		NRecipCount = META.declare("nRecipCount", NativeInt.META); // ULONG //$NON-NLS-1$
		// Declared with length 0, since the element count is known only at runtime from
		// nRecipCount; the same holds for lpFiles.
		LpRecips = META.declare("lpRecips", MapiRecipDesc.META.Array(0).Ref()); // lpMapiRecipDesc //$NON-NLS-1$
		NFileCount = META.declare("nFileCount", NativeInt.META); // ULONG //$NON-NLS-1$
		LpFiles = META.declare("lpFiles", MapiFileDesc.META.Array(0).Ref()); // lpMapiFileDesc //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<MapiMessage> clazz) {
			super(clazz);
		}

		@Override
		public MapiMessage createNative(INativeHandle handle) {
			return new MapiMessage(handle);
		}
	}

	public MapiMessage() {
	}

	public MapiMessage(INativeHandle handle) {
		super(handle);
	}

	public NativeString getConversationID() {
		NativeString result = (NativeString) LpszConversationID
				.getValue(this);
		return result;
	}

	public NativeString getDateReceived() {
		NativeString result = (NativeString) LpszDateReceived.getValue(this);
		return result;
	}

	/**
	 * The count accessors are protected, so code outside the package and its subclasses changes
	 * counts only through setFiles and setRecips.
	 */
	protected int getFileCount() {
		int result = NFileCount.getInt(this, 0);
		return result;
	}

	public NativeArray getFiles() {
		NativeArray result = (NativeArray) LpFiles.getNativeObject(this);
		// The array is declared with length 0, so its size is aligned to nFileCount: a count of 2
		// on a view of size 0 calls setSize(2), while equal sizes leave the view as is.
		if (result.getSize() != getFileCount()) {
			result.setSize(getFileCount());
		}
		return result;
	}

	public int getFlags() {
		int result = FlFlags.getInt(this, 0);
		return result;
	}

	public NativeString getMessageType() {
		NativeString result = (NativeString) LpszMessageType.getValue(this);
		return result;
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public NativeString getNoteText() {
		NativeString result = (NativeString) LpszNoteText.getValue(this);
		return result;
	}

	public MapiRecipDesc getOriginator() {
		MapiRecipDesc result = (MapiRecipDesc) LpOriginator.getValue(this);
		return result;
	}

	protected int getRecipCount() {
		int result = NRecipCount.getInt(this, 0);
		return result;
	}

	public NativeArray getRecips() {
		NativeArray result = (NativeArray) LpRecips.getNativeObject(this);
		// Same resizing as getFiles, driven by nRecipCount.
		if (result.getSize() != getRecipCount()) {
			result.setSize(getRecipCount());
		}
		return result;
	}

	public NativeString getSubject() {
		NativeString result = (NativeString) LpszSubject.getValue(this);
		return result;
	}

	public void setConversationID(NativeString value) {
		LpszConversationID.setValue(this, value);
	}

	public void setDateReceived(NativeString value) {
		LpszDateReceived.setValue(this, value);
	}

	protected void setFileCount(int value) {
		NFileCount.setInt(this, 0, value);
	}

	public void setFiles(NativeArray value) {
		// A null array writes a NULL pointer and a count of 0, so the native side never sees a
		// count without files.
		if (value == null) {
			setFileCount(0);
			LpFiles.setValue(this, NativeInterface.NULL);
		} else {
			// The count is taken from the array itself, for example 3 for the array Message builds
			// from three descriptors.
			setFileCount(value.getSize());
			LpFiles.setValue(this, value);
		}
	}

	public void setFlags(int value) {
		FlFlags.setInt(this, 0, value);
	}

	public void setMessageType(NativeString value) {
		LpszMessageType.setValue(this, value);
	}

	public void setNoteText(NativeString value) {
		LpszNoteText.setValue(this, value);
	}

	/**
	 * Message passes the descriptor's own struct here, without copying it into a new one.
	 */
	public void setOriginator(MapiRecipDesc value) {
		LpOriginator.setValue(this, value);
	}

	protected void setRecipCount(int value) {
		NRecipCount.setInt(this, 0, value);
	}

	public void setRecips(NativeArray value) {
		if (value == null) {
			setRecipCount(0);
			LpRecips.setValue(this, NativeInterface.NULL);
		} else {
			setRecipCount(value.getSize());
			LpRecips.setValue(this, value);
		}
	}

	public void setSubject(NativeString value) {
		LpszSubject.setValue(this, value);
	}

}
