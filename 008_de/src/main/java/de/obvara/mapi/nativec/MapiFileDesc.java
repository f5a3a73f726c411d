/*
 * Describes the native attachment struct for MAPI. The static block declares its members in order,
 * which fixes their offsets, and keeps a StructMember handle for each member that the getters and
 * setters read or write on this instance's memory. MetaClass builds a struct over existing memory,
 * as Message does to present one descriptor as a one-element array.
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

public class MapiFileDesc extends NativeStaticStruct {

	private static final StructMember FlFlags;

	private static final StructMember LpFileType;

	private static final StructMember LpszFileName;

	private static final StructMember LpszPathName;

	private static final StructMember NPosition;

	/**
	 * Shared type descriptor; its byte count is the stride Message uses when copying several
	 * descriptors into one array.
	 */
	public static MetaClass META = new MetaClass(MapiFileDesc.class);

	static {
		// The reserved member keeps no handle; it is declared only so that the members after it
		// sit at the right offsets.
		META.declare("ulReserved", NativeInt.META); //$NON-NLS-1$
		FlFlags = META.declare("flFlags", NativeInt.META); //$NON-NLS-1$
		NPosition = META.declare("nPosition", NativeInt.META); //$NON-NLS-1$
		LpszPathName = META.declare("lpszPathName", NativeString.META.Ref()); //$NON-NLS-1$
		LpszFileName = META.declare("lpszFileName", NativeString.META.Ref()); //$NON-NLS-1$
		LpFileType = META.declare("lpFileType", NativeVoid.META.Ref()); //$NON-NLS-1$
	}

	public static class MetaClass extends NativeStructType {

		protected MetaClass(Class<MapiFileDesc> clazz) {
			super(clazz);
		}

		/**
		 * Views the memory behind handle as a MapiFileDesc.
		 */
		@Override
		public MapiFileDesc createNative(INativeHandle handle) {
			return new MapiFileDesc(handle);
		}
	}

	public MapiFileDesc() {
	}

	public MapiFileDesc(INativeHandle handle) {
		super(handle);
	}

	public NativeString getFileName() {
		NativeString result = (NativeString) LpszFileName.getValue(this);
		return result;
	}

	public NativeVoid getFileType() {
		NativeVoid result = (NativeVoid) LpFileType.getValue(this);
		return result;
	}

	public int getFlags() {
		int result = FlFlags.getInt(this, 0);
		return result;
	}

	@Override
	public INativeType getNativeType() {
		return META;
	}

	public NativeString getPathName() {
		NativeString result = (NativeString) LpszPathName.getValue(this);
		return result;
	}

	public int getPosition() {
		int result = NPosition.getInt(this, 0);
		return result;
	}

	public void setFileName(NativeString value) {
		LpszFileName.setValue(this, value);
	}

	public void setFileType(NativeVoid value) {
		LpFileType.setValue(this, value);
	}

	public void setFlags(int value) {
		FlFlags.setInt(this, 0, value);
	}

	public void setPathName(NativeString value) {
		LpszPathName.setValue(this, value);
	}

	/**
	 * FileDescriptor's no-argument constructor writes -1 here.
	 */
	public void setPosition(int value) {
		NPosition.setInt(this, 0, value);
	}

}
