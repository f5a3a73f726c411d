/*
 * Builds a native MapiMessage from Java values. Text setters create NativeStrings, and the
 * descriptor setters gather FileDescriptor or RecipientDescriptor structs into one native array.
 * Each created object, plus the descriptors behind an array, is kept in a map so it stays
 * reachable while the message points at it.
 */
package de.obvara.mapi;

import de.obvara.mapi.nativec.MapiFileDesc;
import de.obvara.mapi.nativec.MapiMessage;
import de.obvara.mapi.nativec.MapiRecipDesc;
import de.obvara.nativec.type.NativeArray;
import de.obvara.nativec.type.NativeString;
import de.obvara.tools.attribute.AttributeMap;

public class Message {

	private static final Object KeyFiles = new Object();

	private static final Object KeyNoteText = new Object();

	private static final Object KeyRecips = new Object();

	private static final Object KeySubject = new Object();

	private MapiMessage mapiMessage;

	private AttributeMap nativeObjects;

	public Message() {
		this(new MapiMessage());
	}

	public Message(MapiMessage mapiMessage) {
		super();
		this.mapiMessage = mapiMessage;
		nativeObjects = new AttributeMap();
	}

	protected MapiMessage getMapiMessage() {
		return mapiMessage;
	}

	/**
	 * Reads the subject back from the native struct, not from a Java field.
	 */
	public String getSubject() {
		return mapiMessage.getSubject().stringValue();
	}

	public void setFileDescriptors(FileDescriptor[] value) {
		if (value == null || value.length == 0) {
			nativeObjects.remove(KeyFiles);
			mapiMessage.setFiles(null);
			return;
		}
		NativeArray files;
		// With one descriptor no copy is made, so later changes to that descriptor's struct show
		// through the message.
		if (value.length == 1) {
			// single descriptor, wrap its existing native memory as an array
			files = (NativeArray) MapiFileDesc.META.Array(1).createNative(
					value[0].getMapiFileDesc().getNativeHandle());
		} else {
			// Several descriptors are copied byte for byte into contiguous memory, one struct size
			// apart: with size n, three descriptors land at 0, n and 2n. Later changes to a
			// descriptor do not reach its copy.
			files = NativeArray.create(MapiFileDesc.META, value.length);
			int offset = 0;
			for (FileDescriptor fd : value) {
				files.setByteArray(
						offset,
						fd.getMapiFileDesc().getByteArray(0,
								MapiFileDesc.META.getByteCount()), 0,
						MapiFileDesc.META.getByteCount());
				offset = offset + MapiFileDesc.META.getByteCount();
			}
		}
		// The cloned descriptor array keeps every descriptor, and with it its own stored strings,
		// reachable even if the caller reuses its array.
		nativeObjects.put(KeyFiles, new Object[] { files, value.clone() });
		mapiMessage.setFiles(files);
	}

	public void setNoteText(String value) {
		if (value == null) {
			nativeObjects.remove(KeyNoteText);
			mapiMessage.setNoteText(null);
		} else {
			NativeString noteText = new NativeString(value);
			nativeObjects.put(KeyNoteText, noteText);
			mapiMessage.setNoteText(noteText);
		}
	}

	public void setOriginator(RecipientDescriptor value) {
		if (value == null) {
			mapiMessage.setOriginator(null);
		} else {
			mapiMessage.setOriginator(value.getMapiRecipDesc());
		}
	}

	public void setRecipientDescriptors(RecipientDescriptor[] value) {
		// Recipients follow the same scheme as files, one wrapped in place and several copied;
		// null or empty clears both the pointer and the count.
		if (value == null || value.length == 0) {
			nativeObjects.remove(KeyRecips);
			mapiMessage.setRecips(null);
			return;
		}
		NativeArray recips;
		if (value.length == 1) {
			// single descriptor, wrap its existing native memory as an array
			recips = (NativeArray) MapiRecipDesc.META.Array(1).createNative(
					value[0].getMapiRecipDesc().getNativeHandle());
		} else {
			// several descriptors, copy each struct into a new array
			recips = NativeArray.create(MapiRecipDesc.META, value.length);
			int offset = 0;
			for (RecipientDescriptor rd : value) {
				recips.setByteArray(offset, rd.getMapiRecipDesc().getByteArray(
						0, MapiRecipDesc.META.getByteCount()), 0,
						MapiRecipDesc.META.getByteCount());
				offset = offset + MapiRecipDesc.META.getByteCount();
			}
		}
		nativeObjects.put(KeyRecips, new Object[] { recips, value.clone() });
		mapiMessage.setRecips(recips);
	}

	public void setSubject(String value) {
		if (value == null) {
			nativeObjects.remove(KeySubject);
			mapiMessage.setSubject(null);
		} else {
			NativeString subject = new NativeString(value);
			nativeObjects.put(KeySubject, subject);
			mapiMessage.setSubject(subject);
		}
	}

}
