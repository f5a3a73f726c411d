/*
 * Describes the native MAPI recipient struct. The static block lays out its members in declared
 * order and keeps StructMember handles through which the getters and setters reach this instance's
 * memory. Message copies it byte for byte into recipient arrays or wraps it in place, and
 * MetaClass views existing memory as one.
 */
package de.obvara.mapi.nativec;

import de.obvara.nativec.api.INativeHandle;
import de.obvara.nativec.type.INativeType;
import de.obvara.nativec.type.NativeInt;
import de.obvara.nativec.type.NativeStaticStruct;
import de.obvara.nativec.type.NativeString;
import de.obvara.nativec.type.NativeStructType;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.nativec.type.StructMember;

public class MapiRecipDesc extends NativeStaticStruct {

	private static final StructMember LpEntryID;

	private static final StructMember LpszAddress;

	private static final StructMember LpszName;

	private static final StructMember UlEIDSize;

	private static final StructMember UlRecipClass;

	public static MetaClass META = new MetaClass(MapiRecipDesc.class);

	static {
		// Declared without a handle only to hold its slot, so the offsets of the later members are
		// right.
		META.declare("ulReserved", NativeInt.META); //$NON-NLS-1$
		UlRecipClass = META.declare("ulRecipClass", NativeInt.META); //$NON-NLS-1$
		LpszName = META.declare("lpszName", NativeString.META.Ref()); //$NON-NLS-1$
		LpszAddress = META.declare("lpszAddress", NativeString.META.Ref()); //$NON-NLS-1$
		// The entry-ID size and pointer have no accessors here, so this class never sets them.
		UlEIDSize = META.declare("ulEIDSize", NativeInt.META); //$NON-NLS-1$
		LpEntryID = META.declare("lpEntryID", NativeVoid.META.Ref()); //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<MapiRecipDesc> clazz) {
			super(clazz);
		}

		@Override
		public MapiRecipDesc createNative(INativeHandle handle) {
			return new MapiRecipDesc(handle);
		}
	}

	public MapiRecipDesc() {
	}

	public MapiRecipDesc(INativeHandle handle) {
		super(handle);
	}

	public NativeString getAddress() {
		NativeString result = (NativeString) LpszAddress.getValue(this);
		return result;
	}

	public NativeString getName() {
		NativeString result = (NativeString) LpszName.getValue(this);
		return result;
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	/**
	 * Holds one of the Mapi class values 0 to 3 as set by RecipientDescriptor; MAPIGateway uses 1,
	 * 2 and 3.
	 */
	public int getRecipClass() {
		int result = UlRecipClass.getInt(this, 0);
		return result;
	}

	public void setAddress(NativeString value) {
		LpszAddress.setValue(this, value);
	}

	public void setName(NativeString value) {
		LpszName.setValue(this, value);
	}

	public void setRecipClass(int value) {
		UlRecipClass.setInt(this, 0, value);
	}

}
